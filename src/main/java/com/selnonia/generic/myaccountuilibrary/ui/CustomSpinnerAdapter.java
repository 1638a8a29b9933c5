package com.selnonia.generic.myaccountuilibrary.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnonia.generic.myaccountuilibrary.R;

import java.util.List;

/**
 * Spinner adapter whose item layout is (or holds as android:id/text1) a TextView; items are shown
 * in the library's regular font, smaller on small screens.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private static final float SMALL_SCREEN_TEXT_SP = 12;
    private final boolean smallScreen;

    public CustomSpinnerAdapter(Context context, int resource, String[] objects) {
        this(context, resource, objects, Boolean.FALSE);
    }

    public CustomSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.smallScreen = false;
    }

    public CustomSpinnerAdapter(Context context, int resource, String[] objects, Boolean smallScreen) {
        super(context, resource, objects);
        this.smallScreen = smallScreen != null && smallScreen;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return styled(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return styled(super.getDropDownView(position, convertView, parent));
    }

    private View styled(View view) {
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        if (text != null) {
            text.setTypeface(TextViewCustomFont.font(getContext(), R.string.customdialog_regular_font));
            if (smallScreen) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, SMALL_SCREEN_TEXT_SP);
            }
        }
        return view;
    }
}
