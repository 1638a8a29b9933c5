package com.selnonia.generic.myaccountuilibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnonia.generic.myaccountuilibrary.R;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView in the library's fonts: the bold asset for a bold text style, the medium one otherwise.
 * With addStrike set, the text is drawn struck through (an old price next to a promotion).
 */
public class TextViewCustomFont extends TextView {

    private static final Map<String, Typeface> FONTS = new HashMap<String, Typeface>();

    public boolean addStrike = false;

    private final Paint strikePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextViewCustomFont(Context context) {
        this(context, null);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean bold = getTypeface() != null && getTypeface().isBold();
        setTypeface(font(context, bold ? R.string.customdialog_bold_font : R.string.customdialog_medium_font));
    }

    /** The font asset named by a string resource, loaded once per process. */
    static Typeface font(Context context, int pathRes) {
        String path = context.getResources().getString(pathRes);
        synchronized (FONTS) {
            Typeface typeface = FONTS.get(path);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
                FONTS.put(path, typeface);
            }
            return typeface;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (addStrike) {
            strikePaint.setColor(getCurrentTextColor());
            strikePaint.setStrokeWidth(getTextSize() / 12);
            float y = getHeight() / 2f;
            float width = Math.min(getPaint().measureText(getText().toString()), getWidth() - getPaddingLeft() - getPaddingRight());
            canvas.drawLine(getPaddingLeft(), y, getPaddingLeft() + width, y, strikePaint);
        }
    }
}
