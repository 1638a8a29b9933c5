/*
 * Builds a title-less dialog around a date picker and ties it to one text field. The field's
 * current text seeds the picker when the dialog is built. Confirming formats the chosen date as
 * month-day-year, writes it back into the field and dismisses the dialog. Cancelling resets the
 * picker and leaves the field untouched. The constructor builds everything, and show() only
 * displays the ready dialog.
 */
package com.selnonia.generic.myaccountuilibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class CustomDatePickerDialog {
    /**
     * Both the source of the picker's starting value and the target that receives the formatted
     * result.
     */
    private EditText dateOfBirth;
    private Dialog mDateTimeDialog = null;
    private EditText monthDisplay, dayDisplay, yearDisplay;
    private Button cancelBtn;
    RelativeLayout mDateTimeDialogView = null;
    RelativeLayout mDateTimePickerView = null;
    private Typeface Bold, Medium, Regular;
    private Context context;
    private Button setDateBtn;

    /**
     * The whole dialog is built here through init(), so the context must already reach its assets
     * and resources at construction time.
     */
    public CustomDatePickerDialog(Context context, EditText dateOfBirth) {
        this.context = context;
        this.dateOfBirth = dateOfBirth;
        init();
    }

    public void init() {
        mDateTimeDialog = new Dialog(context);
        // Each typeface comes from an asset path held in a string resource; createFromAsset fails
        // if that asset is absent.
        Bold = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(com.selnonia.generic.myaccountuilibrary.R.string.customdialog_bold_font));
        Medium = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(com.selnonia.generic.myaccountuilibrary.R.string.customdialog_medium_font));
        Regular = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(com.selnonia.generic.myaccountuilibrary.R.string.customdialog_regular_font));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDateTimeDialogView = (RelativeLayout) inflater.inflate(com.selnonia.generic.myaccountuilibrary.R.layout.date_time_dialog, null);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimePickerView = (RelativeLayout) inflater.inflate(com.selnonia.generic.myaccountuilibrary.R.layout.datetimepicker, null);

        setDateBtn = (Button) mDateTimeDialogView.findViewById(com.selnonia.generic.myaccountuilibrary.R.id.SetDateTime);
        setDateBtn.setTypeface(Medium);
        monthDisplay = (EditText) mDateTimeDialogView.findViewById(com.selnonia.generic.myaccountuilibrary.R.id.month_display);
        monthDisplay.setTypeface(Medium);
        dayDisplay = (EditText) mDateTimeDialogView.findViewById(com.selnonia.generic.myaccountuilibrary.R.id.date_display);
        dayDisplay.setTypeface(Medium);
        yearDisplay = (EditText) mDateTimeDialogView.findViewById(com.selnonia.generic.myaccountuilibrary.R.id.year_display);
        yearDisplay.setTypeface(Medium);

        setDateBtn = (Button) mDateTimeDialogView.findViewById(com.selnonia.generic.myaccountuilibrary.R.id.SetDateTime);
        setDateBtn.setTypeface(Medium);
        cancelBtn = (Button) mDateTimeDialogView.findViewById(com.selnonia.generic.myaccountuilibrary.R.id.CancelDialog);
        cancelBtn.setTypeface(Medium);
        // The picker is looked up inside the inflated dialog layout and seeded once from the
        // field's text as it is now.
        final CustomDatePicker mCustomDatePicker = (CustomDatePicker) mDateTimeDialogView.findViewById(com.selnonia.generic.myaccountuilibrary.R.id.DateTimePicker);
        mCustomDatePicker.initData(dateOfBirth.getText().toString());

        setDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing focus first ends any edit under way in the picker before its day, month
                // and year are read.
                mCustomDatePicker.clearFocus();
                String result_string;
                String day_entry;
                // Days below ten get a leading zero, so day 7 becomes "07" while day 12 stays
                // "12".
                if (mCustomDatePicker.getDay() < 10) {
                    day_entry = "0" + String.valueOf(mCustomDatePicker.getDay());
                } else {
                    day_entry = String.valueOf(mCustomDatePicker.getDay());
                }

                // The month part is whatever entry ReturnMonthsMap holds under getMonth(), joined
                // with the padded day and the year by hyphens.
                result_string = LibraryConstanstUiArrays.ReturnMonthsMap().get(mCustomDatePicker.getMonth()) + "-"
                        + day_entry + "-"
                        + String.valueOf(mCustomDatePicker.getYear());

                dateOfBirth.setText(result_string);
                mDateTimeDialog.dismiss();


            }

        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is reset before cancel(), and the field keeps its earlier text.
                mCustomDatePicker.reset();
                mDateTimeDialog.cancel();
            }

        });
    }

    /**
     * The same dialog is shown each time, and the picker is not re-seeded here, so the field's
     * later edits do not reach the picker.
     */
    public void show() {

        mDateTimeDialog.show();

    }

}
