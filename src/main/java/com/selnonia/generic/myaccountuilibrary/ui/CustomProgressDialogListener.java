package com.selnonia.generic.myaccountuilibrary.ui;

/**
 * Told when back is pressed on a CustomProgressDialog built with navigateToBackSinglePress.
 */
public interface CustomProgressDialogListener {
    void OnDialogBackPressed();
}
