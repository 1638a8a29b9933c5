/*
 * Shows a Verizon-specific SIM entry screen and returns the typed SIM number to the activity that
 * started it, as a result with code 101 and the extra "Sim_Collected". onCreate reads the
 * ActivationRequestDataHolder from the "DATA_HOLDER" extra. initializeVariables then fills the
 * text templates by placeholder replacement and wires the two buttons. Last,
 * displayGroupSummaryIfConditionsMet may embed a GroupSummaryFragment. The
 * GroupSummaryNetworkHandlingListener overrides forward to the BaseUIActivity helpers, so the
 * embedded fragment reports errors and logs through this activity.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

public class CollectSimVerizon extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {

    private EditText enterSimEdt;
    private ImageView helpSimCard;
    private Button enterSimBtn;

    private String infoSimCard1;
    private String infoSimCard2;
    private TextView enterSimSubtitle;
    private TextView byopInfoBottom;
    private Context context;
    private ActivationRequestDataHolder activationRequestDataHolder;
    private FrameLayout groupSummaryFrameLayout;

    private String actionBarTitle;

    protected String deviceNickName;
    protected String esn, simMdn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collect_simverizon);

        context = this;

        actionBarTitle = getResources().getString(R.string.phone_eligible_get_lte_sim_title);

        setActionBarToolBar(actionBarTitle);

        // The holder falls back to a new empty instance when the extra is absent or holds null, so
        // displayGroupSummaryIfConditionsMet always has an object to read.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        }
        if (activationRequestDataHolder == null) {
            activationRequestDataHolder = new ActivationRequestDataHolder();
        }

        initializeVariables();

        displayGroupSummaryIfConditionsMet();

    }

    private void initializeVariables() {
        enterSimEdt = findViewById(R.id.etEnterSim);
        enterSimSubtitle = findViewById(R.id.tvEnterSimSubtitle);
        // The templates use different tokens ("#selected_carrier#" here and in the help caption,
        // "#carrier_selected#" for the bottom text), so each replace must match its own string
        // resource.
        enterSimSubtitle.setText(getResources().getString(R.string.byop_already_have_sim).replace("#selected_carrier#", getResources().getString(R.string.verizon_lte)));
        enterSimBtn = findViewById(R.id.btnEnterSim);
        helpSimCard = findViewById(R.id.ivHelpWithSimCard);
        String verizonCarrier = getResources().getString(R.string.sim_card_help_subtitle).replace("#selected_carrier#",getResources().getString(R.string.carrier_verizon));
        byopInfoBottom = findViewById(R.id.tvBYOPSimInfoBottom);
        byopInfoBottom.setText(getResources().getString(R.string.byop_sim_collection_info_bottom).replace("#carrier_selected#", getResources().getString(R.string.verizon_lte)));
        // Keeps the first character and lowercases the rest before the SIM type is substituted, so
        // an inserted carrier name is lowercased too. For example "HELP #simtype# SIM" becomes
        // "Help #simtype# sim" and then "Help Dual sim"; charAt(0) needs a non-empty template.
        infoSimCard1 = verizonCarrier.charAt(0) + verizonCarrier.substring(1).toLowerCase();
        infoSimCard1 = infoSimCard1.replace("#simtype#","Dual");
        infoSimCard2 = verizonCarrier.charAt(0) + verizonCarrier.substring(1).toLowerCase();
        infoSimCard2 = infoSimCard2.replace("#simtype#","Nano");
        helpSimCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the dual and nano SIM drawables and the two captions built in
                // initializeVariables, with the close text as the only button label.
                CustomDialogFragment helpBox = new CustomDialogFragment(getResources().getString(R.string.sim_help_dialog_title), null, null, false, null, null, null, null, null, false, null, null, null, null, getResources().getString(R.string.close_button), null, null, ContextCompat.getDrawable(context, R.drawable.ic_vrz_compatible_dual_sim), ContextCompat.getDrawable(context, R.drawable.ic_vrz_compatible_nano_sim),  infoSimCard1, infoSimCard2);
                helpBox.setCustomDialogFragmentListener(helpBoxListener);
                helpBox.show(getSupportFragmentManager(), null);

            }
        });
        enterSimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a non-empty SIM gets past this check; the text is returned unchanged, and
                // finish() closes the screen so the caller's result handler receives it.
                if (validateFormData()) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("Sim_Collected", enterSimEdt.getText().toString());
                    setResult(101, resultIntent);
                    finish();
                }
            }
        });

    }

    /**
     * Only checks for an empty field and toasts the prompt string; any non-empty text, including
     * spaces, is accepted.
     */
    private boolean validateFormData() {
        boolean success = true;
        if (enterSimEdt.getText().toString().isEmpty()) {
            ToastMessage(getResources().getString(R.string.enter_sim_card_number));
            return false;
        }


        return success;
    }

    public void ToastMessage(String message) {
        CustomToast.toastNow(getApplicationContext(), message, true);
    }

    /**
     * Both dialog buttons just dismiss the help dialog; nothing else in the activity changes.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener helpBoxListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    };


    /**
     * All four conditions must hold for the summary to appear: brand "TOTAL_WIRELESS", a non-empty
     * group id, more than zero adds and more than one line. For example, 1 add on 2 lines shows
     * it, while 1 add on 1 line leaves the container untouched.
     */
    public void displayGroupSummaryIfConditionsMet() {

        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")) {
            if (!activationRequestDataHolder.getGroupGroupId().isEmpty()) {
                if (activationRequestDataHolder.getGroupNumberOfAdds() > 0) {
                    if (activationRequestDataHolder.getGroupNumberOfLines() > 1) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);
                        GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
                        groupSummaryFragment.setArguments(bundle);
                        groupSummaryFrameLayout = findViewById(R.id.container);
                        groupSummaryFrameLayout.setVisibility(View.VISIBLE);
                        // The fragment gets the same holder under "DATA_HOLDER" and replaces
                        // whatever the container holds, under the tag "groupSummaryTAG".
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, groupSummaryFragment, "groupSummaryTAG").commit();
                    }
                }
            }
        }
    }

    /**
     * This override and the next three satisfy GroupSummaryNetworkHandlingListener by delegating
     * to the inherited helpers and logger, so the fragment shares this activity's error dialogs,
     * crash reporting and failure checks.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment frag, String callingClass) {
        genericErrorDialogCommit(frag, callingClass);
    }

    @Override
    public void handleWriteToCrashLytics(String json, Exception e) {
        writeToCrashlytics(json, e);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceException) {
        return requestFailureExceptionCheck(spiceException);
    }

    @Override
    public SelnoniaLogger getTfLogger() {
        return this.tfLogger;
    }
}
