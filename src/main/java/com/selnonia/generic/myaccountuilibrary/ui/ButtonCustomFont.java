package com.selnonia.generic.myaccountuilibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.selnonia.generic.myaccountuilibrary.R;

/**
 * Button in the library's regular font.
 */
public class ButtonCustomFont extends Button {

    public ButtonCustomFont(Context context) {
        this(context, null);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextViewCustomFont.font(context, R.string.customdialog_regular_font));
    }
}
