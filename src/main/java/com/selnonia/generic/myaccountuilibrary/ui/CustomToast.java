package com.selnonia.generic.myaccountuilibrary.ui;

import android.content.Context;
import android.widget.Toast;

import com.selnonia.generic.myaccountuilibrary.GlobalUiLibraryValues;

/**
 * Shows messages through the one shared Toast of GlobalUiLibraryValues, so a new message replaces
 * the one on screen instead of queueing behind it.
 */
public class CustomToast {

    /** shortDuration picks Toast.LENGTH_SHORT, else LENGTH_LONG (used for instructions). */
    public static void toastNow(Context context, String message, boolean shortDuration) {
        int duration = shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Toast toast = GlobalUiLibraryValues.getToast();
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message, duration);
            GlobalUiLibraryValues.setToast(toast);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
