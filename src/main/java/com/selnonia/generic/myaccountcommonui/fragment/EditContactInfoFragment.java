/*
 * Edits the signed-in user's contact profile inside a host that must be a
 * ContactInfoProfileActivity, because every access to the host goes through that cast.
 * onCreateView fills the form from the host's profileInfo and rewrites unformatted stored values
 * into the MM-DD-YYYY and (XXX)XXX-XXXX shapes. Text watchers keep those shapes while the user
 * types, and the state spinner shows the keys of the states map. Pressing save runs checkForm
 * first; only a valid form opens a password dialog. Confirming that dialog removes the phone
 * formatting, turns the chosen state key into its map value and passes everything to the host's
 * performEditContactInformationRequest.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.ContactInfoProfileActivity;
import com.selnonia.generic.myaccountcommonui.activity.PasswordResetActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDatePickerDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomSpinnerAdapter;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.EditTextCustomFont;
import com.selnonia.generic.myaccountuilibrary.ui.LibraryConstanstUiArrays;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SimpleDateFormat built in checkForm is created without a Locale, which these lint
 * suppressions cover.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class EditContactInfoFragment extends Fragment
{
    private static String TAG = EditContactInfoFragment.class.getSimpleName();
    private EditText firstName, lastName, dateOfBirth, contactNo, addressLine1;
    private EditText addressLine2, city, zipCode;
    private Spinner stateList;
    private Button saveButton;
    private ImageView dobCalender;
    private EditTextCustomFont password;
    // Arms the first date dash, set when the date text is exactly two characters long and cleared
    // once the dash is inserted, so backspacing over the dash does not put it straight back.
    private boolean flag4 = false;
    // Arms the second date dash, set whenever the date text is five characters or fewer and
    // cleared after the dash at index 5 is inserted.
    private boolean flag5 = false;
    // One dialog instance per fragment, reconfigured and shown again on each valid save.
    private CustomDialogFragment alertbox = new CustomDialogFragment();
    private final String SIMPLETAG = this.getClass().getSimpleName();
    private String[] dob;
    String[] stateListStrings;
    String dateformat;
    DatePickerDialog dialog;
    boolean setDate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_contactinfoedit, container, false);
        ((ContactInfoProfileActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.contact_info_Heading));
        firstName = (EditText) rootView.findViewById(R.id.FirstName_Edit);
        lastName = (EditText) rootView.findViewById(R.id.Et_LastName);
        dateOfBirth = (EditText) rootView.findViewById(R.id.Et_DOB);
        // Inserts dashes as digits are typed so the text becomes MM-DD-YYYY, the exact form
        // checkDateCorrect accepts. Each setText inside the watcher fires onTextChanged again, and
        // the length checks keep those nested calls from changing anything.
        dateOfBirth.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                final int maxLen = 10;
                // The filter is set again on every change and caps the field at ten characters,
                // the length of MM-DD-YYYY.
                dateOfBirth.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
                if(dateOfBirth.length() == 2)
                {
                    flag4 = true;
                }
                if(dateOfBirth.length() <= 5)
                {
                    flag5 = true;
                }

                // Typing a third digit after "12" gives "123", and inserting before the last
                // character turns it into "12-3".
                if((dateOfBirth.getText().length() == 3) && flag4)
                {
                    if(dateOfBirth.getText().length() == 3)
                    {
                        flag4 = false;
                    }
                    dateOfBirth.setText(new StringBuilder(dateOfBirth.getText().toString()).insert(dateOfBirth.getText().length() - 1, "-").toString());
                    dateOfBirth.setSelection(dateOfBirth.getText().length());
                }
                // Once "12-345" is reached, inserting before the last character gives "12-34-5",
                // which puts the second dash at index 5.
                if((dateOfBirth.getText().length() == 6) && flag5)
                {
                    if(dateOfBirth.getText().length() == 6)
                    {
                        flag5 = false;
                    }
                    dateOfBirth.setText(new StringBuilder(dateOfBirth.getText().toString()).insert(dateOfBirth.getText().length() - 1, "-").toString());
                    dateOfBirth.setSelection(dateOfBirth.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {}
        });

        contactNo = (EditText) rootView.findViewById(R.id.Et_Contactno);
        // Shapes the phone number as (XXX)XXX-XXXX, thirteen characters in all, which checkForm
        // requires. Each rule also checks that the separator is missing, so deleting back over a
        // separator leaves it in place instead of adding another.
        contactNo.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // Thirteen is the length of "(555)123-4567", the fully formatted number.
                final int maxLength = 13;
                contactNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
                String curr_min = contactNo.getText().toString();
                int curr_length = contactNo.getText().length();
                // A first typed digit "5" becomes "(5".
                if((curr_length == 1) && (curr_min.charAt(0) != '('))
                {
                    curr_min = "(" + curr_min;
                    contactNo.setText(curr_min);
                    contactNo.setSelection(contactNo.getText().length());
                }
                // "(5551" becomes "(555)1"; at "(555)" the character at index 4 is already ')' so
                // nothing changes.
                if((curr_length == 5) && (curr_min.charAt(4) != ')'))
                {
                    curr_min = curr_min.substring(0, 4) + ")" + curr_min.substring(4);
                    contactNo.setText(curr_min);
                    contactNo.setSelection(contactNo.getText().length());
                }
                // "(555)1234" becomes "(555)123-4".
                if((curr_length == 9) && (curr_min.charAt(8) != '-'))
                {
                    curr_min = curr_min.substring(0, 8) + "-" + curr_min.substring(8);
                    contactNo.setText(curr_min);
                    contactNo.setSelection(contactNo.getText().length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {}
        });
        addressLine1 = (EditText) rootView.findViewById(R.id.Et_addressLine1);
        addressLine2 = (EditText) rootView.findViewById(R.id.Et_addressLine2);
        city = (EditText) rootView.findViewById(R.id.Et_city);
        zipCode = (EditText) rootView.findViewById(R.id.Et_zipCode);

        dobCalender = (ImageView) rootView.findViewById(R.id.dob_calender);

        stateList = (Spinner) rootView.findViewById(R.id.Et_State);

        saveButton = (Button) rootView.findViewById(R.id.EditInfoSaveButton);

        firstName.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getFirstName());
        lastName.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getLastName());
        dateOfBirth.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getDateOfBirth());
        // A stored date with no dash is taken as eight characters MMDDYYYY and rebuilt with dashes
        // at indexes 2 and 5, so "12345678" becomes "12-34-5678". The text needs at least eight
        // characters or charAt throws.
        if(dateOfBirth.getText().length() != 0 && !(dateOfBirth.getText().toString().contains("-")))
        {
            char[] dofbirth = new char[10];
            for(int j = 0; j < 10; j++)
            {
                if(j == 2)
                {
                    dofbirth[j] = '-';
                }
                else if(j == 5)
                {
                    dofbirth[j] = '-';
                }
                else
                {
                    if(j <= 1)
                    {
                        // Indexes 0-1 copy source 0-1, indexes 3-4 copy source 2-3 and indexes 6-9
                        // copy source 4-7; each offset counts the dashes already placed.
                        dofbirth[j] = dateOfBirth.getText().toString().charAt(j);
                    }
                    if((j > 2) && (j <= 4))
                    {
                        dofbirth[j] = dateOfBirth.getText().toString().charAt(j - 1);
                    }
                    if(j >= 6)
                    {
                        dofbirth[j] = dateOfBirth.getText().toString().charAt(j - 2);
                    }
                }
            }
            dateOfBirth.setText(String.valueOf(dofbirth));
        }

        addressLine1.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getAddress1());
        addressLine2.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getAddress2());
        city.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getCity());
        zipCode.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getZipcode());
        contactNo.setText(((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getContactPhoneNumber());

        // A stored phone number with no dash is taken as ten digits and wrapped as (XXX)XXX-XXXX,
        // so "5551234567" becomes "(555)123-4567". The text needs at least ten characters or
        // charAt throws.
        if((contactNo.getText().length() != 0 && !(contactNo.getText().toString().contains("-"))))
        {
            char[] phoneNumber = new char[13];
            for(int i = 0; i < 13; i++)
            {
                if(i == 0)
                {
                    phoneNumber[i] = '(';
                }
                else if(i == 4)
                {
                    phoneNumber[i] = ')';
                }
                else if(i == 8)
                {
                    phoneNumber[i] = '-';
                }
                else
                {
                    // Output indexes 1-3 take digits 0-2, indexes 5-7 take digits 3-5 and indexes
                    // 9-12 take digits 6-9; the offsets 1, 2 and 3 count the separators placed
                    // before each group.
                    if(i <= 3)
                    {
                        phoneNumber[i] = contactNo.getText().toString().charAt(i - 1);
                    }
                    if((i > 4) && (i <= 7))
                    {
                        phoneNumber[i] = contactNo.getText().toString().charAt(i - 2);
                    }
                    if(i >= 9)
                    {
                        phoneNumber[i] = contactNo.getText().toString().charAt(i - 3);
                    }
                }
            }
            contactNo.setText(String.valueOf(phoneNumber));
        }

        // The calendar icon opens the date picker only when SDK_INT is above 11; on older versions
        // it is hidden and the date must be typed.
        if(Build.VERSION.SDK_INT > 11)
        {
            dobCalender.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    CustomDatePickerDialog mDateDialog = new CustomDatePickerDialog(getActivity(), dateOfBirth);
                    mDateDialog.show();
                }
            });
        }
        else
        {
            dobCalender.setVisibility(View.GONE);
        }

        // Getting adapter by passing the state names
        String[] stateListStrings = LibraryConstanstUiArrays.ReturnStatesMap().keySet().toArray(new String[LibraryConstanstUiArrays.ReturnStatesMap().size()]);
        // The spinner lists the map's keys, while the stored profile and the save request use the
        // map's values.
        CustomSpinnerAdapter stateAdapter = new CustomSpinnerAdapter(getActivity().getApplicationContext(), R.layout.spinner_list, stateListStrings);
        stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Setting adapter to spinner
        stateList.setAdapter(stateAdapter);
        // The profile's stored state is a map value, so ReturnStateName turns it back into its key
        // and the spinner selects that key's position in the adapter.
        stateList.setSelection(stateAdapter.getPosition(String.valueOf(ReturnStateName(LibraryConstanstUiArrays.ReturnStatesMap(), (((ContactInfoProfileActivity) getActivity()).profileInfo.getContactInfo().getState()))
                .toString())));

        // Stores the states map in the static field shared through LibraryConstanstUiArrays; the
        // save path assigns it again before building the request.
        LibraryConstanstUiArrays.states = LibraryConstanstUiArrays.ReturnStatesMap();

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SaveFunction();
            }
        });
        return rootView;
    }

    // Validates with checkForm, and only a fully valid form opens the password dialog; each failed
    // check has already shown its own toast.
    public void SaveFunction()
    {
        if(checkForm())
        {
            // Fills the shared dialog with resource texts that include an edit-text hint and
            // cancel, save and forgot-password labels.
            alertbox.setCustomDialogFields(getResources().getString(R.string.alertTitle), getResources().getString(R.string.alertBodyContactHeading), null, true, getResources()
                    .getString(R.string.alertEditTextHint), null, null, null, null, false, null, null, null, getResources().getString(R.string.alertCancel), getResources().getString(
                    R.string.alertSave), getResources().getString(R.string.alertForgotPassword), null);

            // The bottom link listener's left action opens password reset and its right action
            // just closes the dialog.
            alertbox.setCustomDialogFragmentBottomLinkListener(new CustomDialogFragment.CustomDialogFragmentListener()
            {

                @Override
                public void onDialogRightPositiveClick(DialogFragment dialog)
                {
                    dialog.dismiss();
                }

                @Override
                public void onDialogLeftNegativeClick(DialogFragment dialog)
                {
                    forgotPassword();
                }
            });
            // The main dialog listener carries out the save; its left action only dismisses the
            // dialog.
            alertbox.setCustomDialogFragmentListener(new CustomDialogFragment.CustomDialogFragmentListener()
            {
                @Override
                public void onDialogRightPositiveClick(DialogFragment dialog)
                {

                    // The password field is read from the dialog's own view, so it can be looked
                    // up only while that dialog is showing.
                    password = (EditTextCustomFont) alertbox.getDialog().findViewById(R.id.custom_dialog_body_et);
                    // An empty or short password shows a toast and leaves the dialog open, so the
                    // user can retry without entering the form again.
                    if(!(password.getText().toString()).equals("") && password.getText().toString() != null)
                    {
                        if(password.getText().toString().length() < 6)
                        {
                            CustomToast.toastNow(GlobalLibraryValues.getAppContext(), getResources().getString(R.string.passwordEditTextAlertMinLength), true);
                        }
                        else
                        {
                            LibraryConstanstUiArrays.states = LibraryConstanstUiArrays.ReturnStatesMap();

                            String cfirstname = firstName.getText().toString();
                            String clastname = lastName.getText().toString();
                            String cZipcode = zipCode.getText().toString();
                            String ccity = city.getText().toString();
                            // Maps the spinner's selected key back to its value, which is the form
                            // of the state sent in the request.
                            String cstate = (String) (LibraryConstanstUiArrays.ReturnStatesMap().get(stateList.getSelectedItem().toString()));

                            String address1 = addressLine1.getText().toString();
                            String address2 = addressLine2.getText().toString();
                            String contactPhonenumber = "";
                            // Removes the formatting one character at a time, so "(555)123-4567"
                            // becomes the ten digits "5551234567". Any other character is kept as
                            // it is.
                            ArrayList<String> phoneNumber = new ArrayList<String>();
                            String contactNum = contactNo.getText().toString();
                            if(contactNum.isEmpty())
                            {}
                            else
                            {
                                for(int i = 0; i < contactNum.length(); i++)
                                {
                                    phoneNumber.add(String.valueOf(contactNum.charAt(i)));
                                }
                                for(int i = 0; i < phoneNumber.size(); i++)
                                {
                                    if(phoneNumber.get(i).equals("("))
                                    {
                                        phoneNumber.set(i, phoneNumber.get(i).replace("(", ""));
                                    }
                                    if(phoneNumber.get(i).equals(")"))
                                    {
                                        phoneNumber.set(i, phoneNumber.get(i).replace(")", ""));
                                    }
                                    if(phoneNumber.get(i).equals("-"))
                                    {
                                        phoneNumber.set(i, phoneNumber.get(i).replace("-", ""));
                                    }
                                }
                                String[] phone = phoneNumber.toArray(new String[phoneNumber.size()]);
                                StringBuffer resultPhone = new StringBuffer();
                                for(int i = 0; i < phone.length; i++)
                                {
                                    resultPhone.append(phone[i]);
                                }
                                contactPhonenumber = resultPhone.toString();
                            }

                            String cdateBirth = dateOfBirth.getText().toString();

                            String contactpassword = password.getText().toString();

                            ((ContactInfoProfileActivity) getActivity()).performEditContactInformationRequest(cfirstname, contactpassword, clastname, cdateBirth, contactPhonenumber,
                                    address1, address2, ccity, cstate, cZipcode);
                            // Dismisses the dialog only after the request has been handed to the
                            // host.
                            alertbox.dismiss();
                        }
                    }
                    else
                    {
                        CustomToast.toastNow(GlobalLibraryValues.getAppContext(), getResources().getString(R.string.passwordEditTextAlertBoxEmpty), true);
                    }
                }

                @Override
                public void onDialogLeftNegativeClick(DialogFragment dialog)
                {
                    alertbox.dismiss();
                }
            });
            // Shows the dialog through the child fragment manager, which ties it to this
            // fragment's lifecycle.
            alertbox.show(getChildFragmentManager(), null);
        }
    }

    // Reverse lookup on the states map: returns the first key whose value equals val, or "" when
    // no value matches. Which key counts as first depends on the map's iteration order.
    public static Object ReturnStateName(Map<String, String> map, Object val)
    {
        for(Object o : map.keySet())
        {
            if(map.get(o).equals(val))
            {
                return o;
            }
        }
        return "";
    }

    public void forgotPassword()
    {
        Intent intent = new Intent(getActivity().getApplicationContext(), PasswordResetActivity.class);
        // Passes the host activity's class name under PARENT_CLASS to the reset screen.
        intent.putExtra("PARENT_CLASS", getActivity().getClass().getName());
        startActivity(intent);
    }

    boolean checkDateCorrect(String dateformat)
    {
        // Accepts only MM-DD-YYYY with month 01-12, day 01-31 and a year from 1900 to 2099.
        // Day-versus-month limits such as 31 in a 30-day month are checked later by checkDay.
        String DATE_PATTERN = "^(0[1-9]|1[012])[-](0[1-9]|[12][0-9]|3[01])[-](19|20)\\d{2}$";
        Pattern pattern = Pattern.compile(DATE_PATTERN);
        Matcher matcher = pattern.matcher(dateformat);
        return matcher.matches();
    }

    // Returns true only for a real calendar day; a month outside 1-12 or a day below 1 gives
    // false.
    public boolean checkDay(int day, int month, int year)
    {
        boolean checkdate = false;
        if(day >= 1)
        {
            if((month == 4) || (month == 6) || (month == 9) || (month == 11))
            {
                if(day <= 30)
                {
                    checkdate = true;
                }
            }
            if((month == 1) || (month == 3) || (month == 5) || (month == 7) || (month == 8) || (month == 10) || (month == 12))
            {
                if(day <= 31)
                {
                    checkdate = true;
                }
            }
            // February allows 29 only in leap years: a year divisible by 4 but not by 100, or
            // divisible by 400. So 2000 passes and 1900 fails.
            if(month == 2)
            {
                if(day <= 28)
                {
                    checkdate = true;
                }
                else if(day == 29)
                {
                    if(((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0))
                    {
                        checkdate = true;
                    }
                }
            }
        }
        return checkdate;
    }

    public void ToastMessage(String message)
    {
        CustomToast.toastNow(getActivity().getApplicationContext(), message, true);
    }

    // Runs the checks in a fixed order and stops at the first failure, showing its toast and
    // returning false. Only a form that passes every check, including the date checks at the end,
    // returns true.
    public boolean checkForm()
    {
        boolean result = false;

        if(firstName.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.firstname_toast));
        }
        else if(lastName.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.lastname_toast));
        }
        else if(dateOfBirth.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.dateofbirth_toast));
        }
        else if(!dateOfBirth.getText().toString().isEmpty() && !checkDateCorrect(dateOfBirth.getText().toString()))
        {
            ToastMessage(getResources().getString(R.string.dateofbirth_validation));
        }
        else if(contactNo.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.contactno_toast));
        }
        else if(!contactNo.getText().toString().isEmpty() && contactNo.getText().toString().trim().length() < 13)
        {
            // Requires all thirteen characters of (XXX)XXX-XXXX, so a partly typed number is
            // rejected here.
            ToastMessage(getResources().getString(R.string.contactno_fulldigit));
        }
        else if(addressLine1.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.addressline1_toast));
        }
        else if(city.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.city_toast));
        }
        else if(zipCode.getText().toString().isEmpty())
        {
            ToastMessage(getResources().getString(R.string.zipcode_toast));
        }
        else if(zipCode.getText().toString().trim().length() < 5)
        {
            // Requires a zip code of at least five non-space characters.
            ToastMessage(getResources().getString(R.string.zipcode_fulldigit));
        }
        else
        {
            if(!dateOfBirth.getText().toString().equals(""))
            {
                // After checkDateCorrect has passed, splitting on "-" gives exactly [MM, DD,
                // YYYY].
                String[] dateArray = dateOfBirth.getText().toString().split("-");
                // SimpleDateFormat parses leniently by default, so an impossible day such as 30
                // February rolls into March instead of failing; checkDay below catches those days.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                Date dateObject = null;
                // Reorders MM-DD-YYYY into dd/MM/yyyy, so "12-34-5678" would become "34/12/5678",
                // to match the formatter's pattern.
                String dob = dateArray[1] + "/" + dateArray[0] + "/" + dateArray[2];
                try
                {
                    dateObject = formatter.parse(dob);
                }
                catch(ParseException e)
                {}
                if(null == dateObject)
                {
                    return result;
                }
                else
                {
                    try
                    {
                        // checkDay takes (day, month, year), so the DD part is passed first and
                        // the MM part second.
                        if(checkDay(Integer.valueOf(dateArray[1]), Integer.valueOf(dateArray[0]), Integer.valueOf(dateArray[2])))
                        {
                            // Validate DOB against current date
                            if(dateObject.compareTo(formatter.parse(formatter.format(new Date()))) >= 0)
                            {
                                // The day is rejected when it is today or later. Formatting and
                                // then parsing the current time drops the time of day, so the
                                // comparison is made against today at midnight.
                                ToastMessage(getResources().getString(R.string.dateofbirth_validation));
                                return result;
                            }
                        }
                        else
                        {
                            ToastMessage(getResources().getString(R.string.dateofbirth_validation));
                            return result;
                        }

                        // Rejects users younger than thirteen; the toast appends the cutoff birth
                        // date, today minus thirteen years, as M-D-YYYY with no zero padding.
                        if(!dateOfBirth.getText().toString().isEmpty()
                                && !checkIfAgeGreaterThanThirteen(Integer.valueOf(dateArray[1]), Integer.valueOf(dateArray[0]), Integer.valueOf(dateArray[2])))
                        {
                            final Calendar now = Calendar.getInstance();
                            now.add(Calendar.YEAR, -13);

                            // Calendar.MONTH counts from zero, so one is added to show the
                            // calendar month number.
                            ToastMessage(getResources().getString(R.string.dateofbirth_age_validation) + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-" +
                                    now.get(Calendar.YEAR));
                            return result;
                        }
                        return true;
                    }
                    catch(NumberFormatException | Resources.NotFoundException | ParseException exception)
                    {

                    }
                }
            }
            return true;
        }
        return result;
    }

    // Works out the age from year, month and day only, taking one year off when this year's
    // birthday has not come yet. With today's month 3 and day 10, someone born thirteen years
    // earlier on month 3, day 11 gets 13 - 1 = 12 and fails.
    private boolean checkIfAgeGreaterThanThirteen(int dobDay, int dobMonth, int dobYear)
    {
        boolean isOldEnough = true;

        final Calendar calenderToday = Calendar.getInstance();
        final int currentYear = calenderToday.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to match the 1-12 month taken from the
        // form.
        final int currentMonth = calenderToday.get(Calendar.MONTH) + 1;
        final int todayDay = calenderToday.get(Calendar.DAY_OF_MONTH);

        int age = currentYear - dobYear;

        if(dobMonth > currentMonth)
        {
            --age;
        }
        else if(dobMonth == currentMonth)
        {
            if(dobDay > todayDay)
            {
                --age;
            }
        }
        if(age < 13)
        {
            isOldEnough = false;
        }

        return isOldEnough;
    }
}
