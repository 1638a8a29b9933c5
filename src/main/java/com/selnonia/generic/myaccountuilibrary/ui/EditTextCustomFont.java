package com.selnonia.generic.myaccountuilibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selnonia.generic.myaccountuilibrary.R;

/**
 * EditText in the library's medium font.
 */
public class EditTextCustomFont extends EditText {

    public EditTextCustomFont(Context context) {
        this(context, null);
    }

    public EditTextCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextViewCustomFont.font(context, R.string.customdialog_medium_font));
    }
}
