package com.selnonia.generic.myaccountuilibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnonia.generic.myaccountuilibrary.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month, day and year fields (layout datetimepicker). Typed values are taken in when the picker
 * loses focus (clearFocus); a value that makes no date leaves the field at the last good date.
 */
public class CustomDatePicker extends LinearLayout {

    private final EditText monthDisplay;
    private final EditText dayDisplay;
    private final EditText yearDisplay;
    private final List<String> months = new ArrayList<String>(LibraryConstanstUiArrays.ReturnMonthsMap().keySet());
    private final Calendar initial = Calendar.getInstance();
    private final Calendar current = Calendar.getInstance();

    public CustomDatePicker(Context context) {
        this(context, null);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.datetimepicker, this, true);
        monthDisplay = (EditText) findViewById(R.id.month_display);
        dayDisplay = (EditText) findViewById(R.id.date_display);
        yearDisplay = (EditText) findViewById(R.id.year_display);
        show();
    }

    /** Starts from a "MM-dd-yyyy" date, or from today when the text is no such date. */
    public void initData(String date) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        format.setLenient(false);
        try {
            initial.setTime(format.parse(date));
        } catch (ParseException e) {
            initial.setTimeInMillis(System.currentTimeMillis());
        }
        reset();
    }

    /** Back to the date given to initData. */
    public void reset() {
        current.setTimeInMillis(initial.getTimeInMillis());
        show();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        try {
            String monthText = monthDisplay.getText().toString().trim();
            int month = -1;
            for (int i = 0; i < months.size(); i++) {
                if (months.get(i).equalsIgnoreCase(monthText)) {
                    month = i;
                }
            }
            if (month < 0) {
                month = Integer.parseInt(monthText) - 1;
            }
            int day = Integer.parseInt(dayDisplay.getText().toString().trim());
            int year = Integer.parseInt(yearDisplay.getText().toString().trim());
            Calendar typed = Calendar.getInstance();
            typed.setLenient(false);
            typed.clear();
            typed.set(year, month, day);
            current.setTimeInMillis(typed.getTimeInMillis());
        } catch (RuntimeException e) {
            // not a date: the last good one stays
        }
        show();
    }

    /** The month's name, a key of LibraryConstanstUiArrays.ReturnMonthsMap(). */
    public String getMonth() {
        return months.get(current.get(Calendar.MONTH));
    }

    public int getDay() {
        return current.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return current.get(Calendar.YEAR);
    }

    private void show() {
        monthDisplay.setText(getMonth());
        dayDisplay.setText(String.valueOf(getDay()));
        yearDisplay.setText(String.valueOf(getYear()));
    }
}
