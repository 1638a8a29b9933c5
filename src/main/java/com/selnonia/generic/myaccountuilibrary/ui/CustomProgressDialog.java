/*
 * Shows a custom-layout progress dialog on a translucent theme, using its own inner CustomDialog
 * rather than the inherited ProgressDialog window. startCustomProgressDialog replaces any dialog
 * it showed before. stopCustomProgressDialog and onStop dismiss it. The context must be an
 * Activity, since it is cast to one. In the listener constructor, a back press cancels the dialog
 * and then notifies the listener.
 */
package com.selnonia.generic.myaccountuilibrary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;

import com.selnonia.generic.myaccountuilibrary.R;

public class CustomProgressDialog extends ProgressDialog {
    Dialog dialog;
    Context ctx;
    boolean cancelable;
    boolean navigateToBackSinglePress;
    CustomProgressDialogListener customProgressDialogListener;

    public CustomProgressDialog(Context ctx, boolean cancelable) {
        super(ctx);
        this.cancelable = cancelable;
        this.ctx = ctx;
    }

    /** When navigateToBackSinglePress is set, a back press also notifies the listener. */
    public CustomProgressDialog(Context ctx, boolean navigateToBackSinglePress, CustomProgressDialogListener customProgressDialogListener) {
        super(ctx);
        this.navigateToBackSinglePress = navigateToBackSinglePress;
        this.ctx = ctx;
        this.customProgressDialogListener = customProgressDialogListener;
    }

    /**
     * Dismissing the old dialog first means this object has at most one inner dialog showing at a
     * time.
     */
    public void startCustomProgressDialog() {
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
        dialog = new CustomDialog(ctx, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // Either flag makes the dialog cancellable, so a back press closes it. Only
        // navigateToBackSinglePress also notifies the listener.
        if (cancelable || navigateToBackSinglePress) {
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }
        // Skips showing while the activity is finishing.
        if (dialog != null && !dialog.isShowing() && !((Activity) ctx).isFinishing())
            dialog.show();
    }


    public void stopCustomProgressDialog() {
        // isDestroyed exists only from API 17, so older versions skip that check.
        if (Build.VERSION.SDK_INT >= 17) {
            // A destroyed activity's dialog is left alone rather than dismissed.
            if (!((Activity) ctx).isDestroyed()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } else {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
            // Dropping the reference means a later stop call does nothing until start creates a
            // new dialog.
            dialog = null;
        }
    }

    public class CustomDialog extends Dialog {

        public CustomDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            // The superclass handles the back press first, cancelling the dialog when it is
            // cancellable, and only then is the listener told.
            super.onBackPressed();
            if (navigateToBackSinglePress) {
                customProgressDialogListener.OnDialogBackPressed();
            }
        }
    }
}
