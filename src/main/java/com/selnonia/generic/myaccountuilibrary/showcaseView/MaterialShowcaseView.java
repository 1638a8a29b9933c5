package com.selnonia.generic.myaccountuilibrary.showcaseView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selnonia.generic.myaccountuilibrary.showcaseView.target.Target;
import com.selnonia.generic.myaccountuilibrary.showcaseView.target.ViewTarget;
import com.selnonia.generic.myaccountuilibrary.ui.TextViewCustomFont;

/**
 * One step of the guided tour: a dimmed layer over the whole window with a clear circle around the
 * target and a title, a text and a dismiss word beside it. The dismiss word moves on to the next
 * step; a tap anywhere else on the layer ends the tour (isDismissed() then answers true).
 */
public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {

    private static final int MASK_COLOUR = 0xDD000000;

    private Target target;
    private final LinearLayout contentBox;
    private final TextViewCustomFont titleView;
    private final TextViewCustomFont contentView;
    private final TextViewCustomFont dismissView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final int padding;
    private long delay;
    private boolean wasDismissed = false;
    private IShowcaseListener listener;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        maskPaint.setColor(MASK_COLOUR);
        maskPath.setFillType(Path.FillType.EVEN_ODD);

        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(padding, padding, padding, padding);
        titleView = text(context, 20);
        contentView = text(context, 16);
        dismissView = text(context, 18);
        dismissView.setGravity(Gravity.END);
        dismissView.setOnClickListener(this);
        contentBox.addView(titleView);
        contentBox.addView(contentView);
        contentBox.addView(dismissView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextViewCustomFont text(Context context, int sp) {
        TextViewCustomFont view = new TextViewCustomFont(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    public void setTarget(Target target) {
        this.target = target;
        requestLayout();
        invalidate();
    }

    public boolean isDismissed() {
        return wasDismissed;
    }

    /** Adds the layer to the activity's window after the delay; false when the activity is finishing. */
    public boolean show(final Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onShowcaseDisplayed(MaterialShowcaseView.this);
                }
            }
        }, delay);
        return true;
    }

    /** Removes the layer; endTour says whether the rest of the tour is to be skipped. */
    public void hide(boolean endTour) {
        wasDismissed = endTour;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
    }

    @Override
    public void onClick(View v) {
        hide(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hide(true);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            return;
        }
        // The text goes below a target in the upper half of the window, else above it.
        Rect bounds = target.getBounds();
        int height = contentBox.getMeasuredHeight();
        int y = target.getPoint().y < (bottom - top) / 2 ? bounds.bottom + padding : bounds.top - padding - height;
        y = Math.max(0, Math.min(y, bottom - top - height));
        contentBox.layout(0, y, right - left, y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null) {
            Point centre = target.getPoint();
            Rect bounds = target.getBounds();
            float radius = Math.max(bounds.width(), bounds.height()) / 2f + padding / 2f;
            maskPath.addCircle(centre.x, centre.y, radius, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(int x, int y, int w, int h) {
            showcaseView.setTarget(new ViewTarget(x, y, w, h));
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            showcaseView.titleView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.dismissView.setText(text);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.delay = delayMillis;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
