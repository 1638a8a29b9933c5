/*
 * Asks the user about a bring-your-own-phone device before activation and picks the next
 * activation screen. onCreate reads the shared activation data holder from the intent. It may
 * place a group summary fragment, and it shows either an "is this phone active?" prompt (carrier
 * "VZW") or a masked phone-number field. The No button routes by device status, reserved line and
 * device type. The Continue button validates the 13-character masked number, strips the mask,
 * stores the digits in the holder and passes the holder on. The
 * GroupSummaryNetworkHandlingListener methods let the fragment use this activity's error handling
 * and logging.
 */
package com.selnonia.generic.myaccountcommonui.activity.byop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationTypeActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectAndCheckMinActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.CollectZipActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;

public class BYOPActiveDeviceDisclaimerActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener
{
    /**
     * Shared activation state. It is read from the intent, changed by the Continue button, and
     * forwarded under "DATA_HOLDER" to whichever screen comes next.
     */
    ActivationRequestDataHolder activationRequestDataHolder;
    private LinearLayout currentActiveLayout;
    private LinearLayout minEntryLayout;
    private Button continueButton;
    private EditText minEntry;
    /**
     * Holds this activity so the anonymous listeners can build intents, since inside them "this"
     * refers to the listener.
     */
    private Context context;
    private TextView aboutYourPhoneHeader;
    private FrameLayout groupSummaryFrameLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_byop_active_device_disclaimer);
        setActionBarToolBar(getResources().getString(R.string.about_your_phone_title));
        context = this;

        aboutYourPhoneHeader = (TextView) findViewById(R.id.aboutyourphone_header);
        // Puts the brand name string resource in place of the "#Brand_Name#" token in the header
        // text.
        aboutYourPhoneHeader.setText(getResources().getString(R.string.currently_active_text).replace("#Brand_Name#", getResources().getString(R.string.brand_name)));

        // The holder must be read first, because the group summary check and the carrier check
        // just below both use it.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        }

        //Show the group summary fragment when the group conditions are met
        displayGroupSummaryIfConditionsMet();

        //Layout for active device prompt
        currentActiveLayout = (LinearLayout) findViewById(R.id.current_active_layout);
        //Layout for MIN entry
        minEntryLayout = (LinearLayout) findViewById(R.id.min_entry_layout);

        //Show the current active layout if VZW
        if (activationRequestDataHolder.getActivationCarrier().equals("VZW"))
        {
            // For VZW the user first answers whether the phone is active, and the Yes button then
            // reveals the MIN entry. Other carriers skip the question.
            currentActiveLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            //Otherwise show the MIN entry directly
            minEntryLayout.setVisibility(View.VISIBLE);
        }

        //Add mask for MIN entry
        minEntry = findViewById(R.id.min_entry);

        // Builds the "(XXX)XXX-XXXX" mask as the user types. Each setText call below fires this
        // listener again, but the length checks then fail, so the calls do not recurse further.
        minEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // 13 characters is ten digits plus the three mask characters. The filter is set
                // again on every change, and checkForm requires the same length.
                int maxLength = 13;
                minEntry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

                String curr_min = minEntry.getText().toString();
                int curr_length = minEntry.getText().length();

                // Typing "5" into an empty field gives length 1 without '(', so the text becomes
                // "(5" and the cursor moves to the end.
                if (curr_length==1 && curr_min.charAt(0) != '(') {
                    curr_min = "(" + curr_min;
                    minEntry.setText(curr_min);
                    minEntry.setSelection(minEntry.getText().length());
                }
                // With "(5551", length 5 and index 4 is '1', so ')' is inserted and the text
                // becomes "(555)1".
                if (curr_length == 5 && curr_min.charAt(4) != ')') {
                    curr_min = curr_min.substring(0,4) + ")" + curr_min.substring(4);
                    minEntry.setText(curr_min);
                    minEntry.setSelection(minEntry.getText().length());
                }
                // With "(555)1234", length 9 and index 8 is '4', so the text becomes "(555)123-4".
                // Four more digits reach the 13-character limit.
                if (curr_length == 9 && curr_min.charAt(8) != '-' ) {
                    curr_min = curr_min.substring(0,8) + "-" + curr_min.substring(8);
                    minEntry.setText(curr_min);
                    minEntry.setSelection(minEntry.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        //Device not currently active: route by device status, reserved line and device type
        Button activeNoButton = (Button) findViewById(R.id.active_no_button);
        activeNoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // A used or past-due device on a reserved line goes to MIN collection with
                // IS_LAYOUT_REQUIRED false. A refurbished or new device on a reserved line goes
                // there with it true. The device type decides the rest.
                if ((activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_USED") || activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_PASTDUE")) && activationRequestDataHolder.getValidatedESN().isReservedLine())
                {
                    Intent validateMinIntent = new Intent(context, CollectAndCheckMinActivity.class);
                    validateMinIntent.putExtra("Calling_Activity", "ByopActiveDeviceDisclaimerActivity");
                    validateMinIntent.putExtra("IS_LAYOUT_REQUIRED", false);
                    validateMinIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivity(validateMinIntent);
                }
                else if ((activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_REFURBISH") || activationRequestDataHolder.getValidatedESN().getDeviceStatus().equals("DEVICE_NEW")) && activationRequestDataHolder.getValidatedESN().isReservedLine())
                {
                    Intent validateMinIntent = new Intent(context, CollectAndCheckMinActivity.class);
                    validateMinIntent.putExtra("Calling_Activity", "ByopActiveDeviceDisclaimerActivity");
                    validateMinIntent.putExtra("IS_LAYOUT_REQUIRED", true);
                    validateMinIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivity(validateMinIntent);
                }
                else
                {
                    //Known device types go to the activation type screen
                    if(activationRequestDataHolder.getValidatedESN().getDeviceType().equals("SMARTPHONE") || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("BYOP") || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("FEATURE_PHONE") || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("HOMEPHONE") || activationRequestDataHolder.getValidatedESN().getDeviceType().equals("HOME_CENTER"))
                    {
                        // The device type list covers SMARTPHONE, BYOP, FEATURE_PHONE, HOMEPHONE
                        // and HOME_CENTER.
                        Intent typeIntent = new Intent(context, ActivationTypeActivity.class);
                        typeIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        startActivity(typeIntent);

                    }
                    else    //Any other device type goes to zip collection
                    {
                        Intent zipIntent = new Intent(context, CollectZipActivity.class);
                        zipIntent.putExtra("Calling_Activity", "ByopActiveDeviceDisclaimerActivity");
                        zipIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        startActivity(zipIntent);
                    }//end else
                }//end else
            }//end onclick
        });

        //Device is active, so show the MIN entry
        Button activeYesButton = (Button) findViewById(R.id.active_yes_button);
        activeYesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Only reveals the entry field; nothing is sent until Continue passes checkForm.
                minEntryLayout.setVisibility(View.VISIBLE);
            }
        });

        //Strip the mask from the entered MIN and pass it on for validation
        continueButton = (Button) findViewById(R.id.min_entry_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if(checkForm() == true) {

                    ArrayList<String> phoneNumber = new ArrayList<String>();
                    // Splits the masked text into one-character strings, so that each mask
                    // character can be blanked on its own.
                    for(int i=0; i<minEntry.getText().toString().length(); i++) {

                        phoneNumber.add(String.valueOf(minEntry.getText().toString().charAt(i)));
                    }

                    for(int i=0; i<phoneNumber.size(); i++)
                    {
                        // Mask characters are turned into empty strings rather than removed, so
                        // the list size and indexes stay stable during the loop.
                        if (phoneNumber.get(i).equals("(")) {
                            phoneNumber.set(i, phoneNumber.get(i).replace("(", ""));
                        }
                        if (phoneNumber.get(i).equals(")")) {
                            phoneNumber.set(i, phoneNumber.get(i).replace(")", ""));
                        }
                        if (phoneNumber.get(i).equals("-")) {
                            phoneNumber.set(i, phoneNumber.get(i).replace("-", ""));
                        }
                    }

                    String[] phone = phoneNumber.toArray(new String[phoneNumber.size()]);

                    // Joining the pieces drops the empty strings; for example, "(555)123-4567"
                    // becomes "5551234567".
                    StringBuffer resultPhone = new StringBuffer();
                    for(int i=0; i<phone.length; i++) {
                        resultPhone.append(phone[i]);
                    }

                    String phoneNumberString = resultPhone.toString();

                    // The unmasked ten digits are stored in the holder before it is sent on, so
                    // the next screen gets the number without the mask.
                    activationRequestDataHolder.setActivationCurrentMinNumber(phoneNumberString);

                    Intent validateMinIntent = new Intent(context, CollectAndCheckMinActivity.class);
                    validateMinIntent.putExtra("Calling_Activity", "ByopActiveDeviceDisclaimerActivity");
                    validateMinIntent.putExtra("IS_LAYOUT_REQUIRED", false);
                    validateMinIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivity(validateMinIntent);
                }
            }
        });
    }

    /**
     * Returns true only when the entry is exactly 13 characters, the full mask; otherwise it shows
     * a toast and returns false.
     */
    public boolean checkForm(){

        boolean validForm = false;

        boolean validMIN = true;
        if(minEntry.getText().toString().length() != 13) {

            validMIN = false;
            CustomToast.toastNow(this, getResources().getString(R.string.apnSettingsMsg_ValidPhone), false);
        }
        if (validMIN==true) {

            validForm = true;
        }

        return validForm;
    }

    /**
     * Shows the group summary only for the TOTAL_WIRELESS brand, a non-empty group id, at least
     * one add and more than one line in the group.
     */
    public void displayGroupSummaryIfConditionsMet()
    {
        //Show the group summary for a group add with more than one line
        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS") && !activationRequestDataHolder.getGroupGroupId().isEmpty() && activationRequestDataHolder.getGroupNumberOfAdds() > 0 && activationRequestDataHolder.getGroupNumberOfLines()>1)
        {
            // The fragment gets the same holder under "DATA_HOLDER" through its arguments bundle.
            Bundle bundle = new Bundle();
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);

            GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
            groupSummaryFragment.setArguments(bundle);

            //Load it on the proper layout for this activity
            groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
            groupSummaryFrameLayout.setVisibility(View.VISIBLE);
            // Uses replace on the container, so a second call swaps out the fragment under the
            // "groupSummaryTAG" tag instead of stacking another copy.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, groupSummaryFragment, "groupSummaryTAG").commit();
        }
    }


    /**
     * Passes the fragment's error dialog to the activity's own dialog commit under the given tag.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag)
    {
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    /**
     * Sends the fragment's crash report message and exception through the activity's Crashlytics
     * helper.
     */
    @Override
    public void handleWriteToCrashLytics(final String message, final Exception exception)
    {
        writeToCrashlytics(message, exception);
    }

    /**
     * Returns the activity's own result for the request failure check, so the fragment handles
     * failures the same way the activity does.
     */
    @Override
    public int handleRequestFailureExceptionCheck(final SpiceException spiceExcpetion)
    {
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    /**
     * Gives the fragment this activity's logger, so they share one logger instance.
     */
    @Override
    public SelnoniaLogger getTfLogger()
    {
        return tfLogger;
    }

    //Error dialog listener that closes this screen on the positive button
    private final CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        // A positive click on the error dialog closes this screen; a negative click does nothing.
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag)
        {
            finish();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
        {
        }
    };

}
