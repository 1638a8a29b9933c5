/*
 * Shows a full-screen popup that lists the devices of one account group, and lets the user remove
 * a device from the group or start adding or activating devices. Tapping the group-summary menu
 * item opens the popup, or first opens a login screen and reopens the popup when that screen
 * returns result 11. Opening the popup fires an account-details request whose listener keeps only
 * the devices of deviceGroupID and builds the footer, placeholders and adapter. Removing a device
 * goes through a confirm dialog, a delete request and then a fresh account-details request. The
 * host activity must implement GroupSummaryNetworkHandlingListener, which receives every error
 * dialog, log line and crash report.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivationFlowControlActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceTypeActivity;
import com.selnonia.generic.myaccountcommonui.adapter.GroupSummaryAdapter;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccountDetails;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.AccountDetailsRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DeleteDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.Iterator;

/**
 * Fields are shared across the popup, the two request listeners and the dialogs; the listeners run
 * after the popup is built, so groupSummaryPopUpWindow must run before any account-details
 * response arrives.
 */
public class GroupSummaryFragment extends Fragment{

    /**
     * Parent passed to onCreateView, kept only to supply layout params when the popup layout is
     * inflated without attaching it.
     */
    private ViewGroup i_container;
    /**
     * Null until the popup is first opened. Every error path and onDestroyView dismiss it through
     * the same null-and-showing check.
     */
    private PopupWindow mDropdown;
    /**
     * Set each time the popup opens and reused by the account-details listener to inflate the
     * footer.
     */
    private LayoutInflater mInflater;
    private Context i_context;
    private LinearLayout groupSummaryContainer;
    /**
     * Group id read from the data holder. When it is empty, a successful response shows the 14000
     * dialog instead of a list.
     */
    private String deviceGroupID;
    /**
     * Kept as text and parsed back with Integer.parseInt when placeholders are added, so it must
     * hold a plain integer.
     */
    private String groupAvailableLines;
    /**
     * Filtered device list shared with the adapter. Removal callbacks and the delete listener
     * index into it by position, so it must stay the same list the adapter shows.
     */
    private ResponseAccountDetails.AccountDetails serviceAccountDetails;
    private GroupSummaryNetworkHandlingListener groupSummaryNetworkHandlingListener;
    private ListView groupSummaryList;
    private GroupSummaryAdapter groupSummaryAdapter;
    private ActivationRequestDataHolder activationRequestDataHolder;
    private Button activateReadyDevices;
    /**
     * True only after the menu item was tapped in this view's lifetime. onActivityResult reopens
     * the popup only when it is set.
     */
    private boolean optionItemSelected;
    /**
     * Spinner for the account-details request. pd2 belongs to the delete request, and each
     * listener stops only its own.
     */
    private CustomProgressDialog pd;
    private CustomProgressDialog pd2;
    /**
     * ESN and list position captured when the adapter reports a removal. The confirm dialog and
     * the delete listener read them later.
     */
    private String deleteGroupDeviceESN;
    private int devicePosition;
    private CustomDialogFragment deleteDialogFragment;
    private TextView bottomInformation;
    /**
     * Last footer added to the list. It is removed before a new one is added, so repeated loads do
     * not stack footers.
     */
    private ViewGroup groupSummaryFooter;

    /**
     * The host activity must implement the listener. A plain cast failure is rethrown with a
     * message that names the required interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            groupSummaryNetworkHandlingListener = (GroupSummaryNetworkHandlingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GroupSummaryNetworkHandlingListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must already contain this item; it is only made visible here.
        MenuItem version = menu.findItem(R.id.actionbar_group_summary);
        version.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnStatus = true;
        // The superclass is called for every item, but its result is used only for items other
        // than the group summary.
        super.onOptionsItemSelected(item);

        int i = item.getItemId();
        if (i == R.id.actionbar_group_summary) {
            optionItemSelected = true;
            // A logged-in user gets the popup at once. Otherwise a login popup is started with
            // request code 1, and onActivityResult reopens the popup.
            if (GlobalOauthValues.isLoggedIn()) {
                groupSummaryPopUpWindow();
            } else {
                Intent lpAct = new Intent(getActivity(), LoginPopupActivity.class);
                lpAct.putExtra("is_hide_create",true);
                // When the host's simple class name is ReUpWithCCActivity, the activity starts the
                // login screen itself, so the result reaches the activity's onActivityResult
                // rather than this fragment's unless the activity forwards it.
                if(getActivity().getClass().getSimpleName().equalsIgnoreCase("ReUpWithCCActivity"))
                    getActivity().startActivityForResult(lpAct,1);
                else
                    startActivityForResult(lpAct, 1);
            }
        } else {
            returnStatus = super.onOptionsItemSelected(item);
        }
        return returnStatus;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reopens the popup only for request code 1 with result code 11, and only if the menu item
        // started the login.
        if(requestCode == 1 && resultCode == 11 && optionItemSelected)
            groupSummaryPopUpWindow();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        i_container = container;
        View view = inflater.inflate(R.layout.fragment_group_summary, container, false);

        // The arguments must carry a parcelable under "DATA_HOLDER"; without arguments
        // getArguments returns null and this line throws.
        activationRequestDataHolder=getArguments().getParcelable("DATA_HOLDER");
        deviceGroupID = activationRequestDataHolder.getGroupGroupId();
        // The available-line count becomes text, so a count of 3 is stored as "3".
        groupAvailableLines = String.valueOf(activationRequestDataHolder.getGroupNumberOfAvailableLines());

        // Reset on every new view so that an old tap cannot reopen the popup after the view is
        // recreated.
        optionItemSelected = false;

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity serves as the context for the inflater and the popup background. The
        // container found here anchors showAtLocation, so the popup can only open after this
        // method has run.
        i_context = getActivity();
        groupSummaryContainer =  view.findViewById(R.id.group_summary_container);
    }

    /**
     * Builds a new popup layout and header on every call, shows it, and then requests account
     * details. The list stays empty until the response listener sets an adapter.
     */
    private void groupSummaryPopUpWindow(){

        mInflater = (LayoutInflater) i_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.groupsummary_popup, i_container, false);

        ImageView menuCloseButton = layout.findViewById(R.id.btn_popup_close);

        groupSummaryList = layout.findViewById(R.id.lvGroupSummary);
        ViewGroup myHeader = (ViewGroup) mInflater.inflate(R.layout.groupsummary_popup_header, groupSummaryList, false);
        // The header is added as not selectable. It holds the activate button, which only the
        // response listener can make visible.
        groupSummaryList.addHeaderView(myHeader, null, false);
        activateReadyDevices = myHeader.findViewById(R.id.activateReadyDevices);
        activateReadyDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the activation flow with Calling_Activity set to "DeviceTypeActivity" and
                // the same data holder this fragment received.
                Intent completePortNoFlow = new Intent(getActivity(), ActivationFlowControlActivity.class);
                completePortNoFlow.putExtra("Calling_Activity", "DeviceTypeActivity");
                completePortNoFlow.putExtra("DATA_HOLDER", activationRequestDataHolder);
                startActivity(completePortNoFlow);
            }
        });

        menuCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses only while the fragment is still attached.
                if(isAdded())
                    dismissDropdown();
            }
        });

        // Creating the PopupWindow
        mDropdown = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT , true);
        Drawable background = ContextCompat.getDrawable(i_context,R.drawable.bgd_popup_menu);

        mDropdown.setBackgroundDrawable(background);
        // Gravity.FILL with zero offsets, together with MATCH_PARENT sizes, makes the popup cover
        // the window over groupSummaryContainer.
        mDropdown.showAtLocation(groupSummaryContainer, Gravity.FILL, 0, 0);

        // The request starts after the popup is on screen, so the spinner and any error dialog
        // appear over it.
        performAccountDetailsRequest(CommonUIGlobalValues.getDeviceListValid(),GlobalOauthValues.getAccountId());

    }

    /**
     * Can be called from any error path, even before the popup was ever created.
     */
    private void dismissDropdown() {
        if (mDropdown != null && mDropdown.isShowing()) {
            mDropdown.dismiss();
        }
    }

    /**
     * Starts a spinner kept in pd and runs an AccountDetailsRequest through the application's
     * SpiceManager. Each call uses a new AccountDetailListener, which also becomes the adapter's
     * listener when the list is built.
     */
    public void performAccountDetailsRequest(boolean isCheck, String accountId)
    {
        groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "performAccountDetailsRequest", "accountId: " + accountId);
        pd = new CustomProgressDialog(getActivity(),false);
        pd.startCustomProgressDialog();
        AccountDetailsRequest request = new AccountDetailsRequest(accountId);
        // No retry policy is set, so a failure goes straight to onRequestFailure.
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new AccountDetailListener() );
    }

    /**
     * Handles the account-details response and also serves as the GroupSummaryAdapter listener
     * (passed as this when the adapter is built), so removal and add-device taps come back through
     * it.
     */
    private class AccountDetailListener implements RequestListener<String>,GroupSummaryAdapter.GroupSummaryAdapterListener {

        public AccountDetailListener() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // When the fragment is detached, the spinner is still stopped before returning, so it
            // never stays on screen.
            if (!isAdded() || groupSummaryNetworkHandlingListener == null) {
                pd.stopCustomProgressDialog();
                return;
            }
            groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            pd.stopCustomProgressDialog();

            // The host maps the exception to a code. Codes of -10 or lower show nothing. -1 is
            // replaced by 90015. Any other code is shown as is, so -1 shows 90015, -3 shows -3 and
            // -12 shows no dialog.
            int errorCode = groupSummaryNetworkHandlingListener.handleRequestFailureExceptionCheck(spiceException);
            if (errorCode > -10)
            {
                if (errorCode == -1) {errorCode = 90015;}

                // The popup is closed before the error dialog so the dialog is not hidden behind
                // it.
                dismissDropdown();

                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(errorCode,
                        null,
                        getResources().getString(R.string.ok),
                        null);
                // errorListener finishes the host activity on the positive button, so confirming
                // this error leaves the screen.
                dialogFragment.setCustomDialogFragmentListener(errorListener);
                groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            pd.stopCustomProgressDialog();
            if (!isAdded() || groupSummaryNetworkHandlingListener == null)
                return;
            // A null body is treated as an error with code 90014.
            if(result == null)
            {
                GenericErrorDialogFragment dialogFragment;

                groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "onRequestSuccess", "result = null");
                dismissDropdown();
                dialogFragment = new GenericErrorDialogFragment(90014,
                        null,
                        getResources().getString(R.string.ok),
                        null);
                dialogFragment.setCustomDialogFragmentListener(errorListener);
                groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Response Result null");
            }
            else{

                groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);

                    ObjectMapper mapper = new ObjectMapper();
                    // JSON fields that ResponseAccountDetails does not declare are ignored instead
                    // of failing the parse.
                    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                    try {
                            ResponseAccountDetails  accountDetailsResponse  = mapper.readValue(result, ResponseAccountDetails.class);

                            // Only a SUCCESS response type builds the list. Any other type shows
                            // the server's responseCode parsed as an int; a non-numeric code
                            // throws and falls into the catch below.
                            if((accountDetailsResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS))){

                                accountDetailsResponse.validateGroupDeviceList();
                                // An empty device list shows 90091 with the server description.
                                if(accountDetailsResponse.getResponse().getDevices().size() > 0){

                                    // Stays true unless at least one device carries this group id;
                                    // the plan texts keep the last non-empty values found among
                                    // those devices.
                                    boolean groupIsEmpty = true;
                                    String planDesc1 = "";
                                    String planDesc2 = "";

                                    serviceAccountDetails = accountDetailsResponse.getResponse();
                                    // An empty group id skips filtering and shows the 14000 dialog
                                    // instead.
                                    if(!deviceGroupID.isEmpty()) {
                                        // Keep only the devices that belong to this group
                                        Iterator<Device> ite = serviceAccountDetails.getDevices().iterator();
                                        // Removes, in place, every device with no group or with
                                        // another group id, so the list handed to the adapter
                                        // holds only this group. Example: group g1 and devices A
                                        // (g1, plan "X"), B (no group) and C (g2) leave [A] with
                                        // planDesc1 "X".
                                        while (ite.hasNext()) {
                                            Device currentDevice = ite.next();
                                            if (currentDevice.getGroup() == null) {
                                                ite.remove();
                                            } else {
                                                if (currentDevice.getGroup() != null) {
                                                    if (currentDevice.getGroup().getGroupId().equals(deviceGroupID)) {
                                                        groupIsEmpty = false;
                                                        if (currentDevice.getServicePlanDescription() != null && !currentDevice.getServicePlanDescription().isEmpty()) {
                                                            planDesc1 = currentDevice.getServicePlanDescription();
                                                        }
                                                        if (currentDevice.getServicePlanDescription2() != null && !currentDevice.getServicePlanDescription2().isEmpty()) {
                                                            planDesc2 = currentDevice.getServicePlanDescription2();
                                                        }
                                                    } else {
                                                        ite.remove();
                                                    }
                                                }
                                            }
                                        }

                                        // If no device matched, the 90082 dialog is shown instead
                                        // of the list.
                                        if(!groupIsEmpty){

                                            // A reload in the same popup, such as the one after a
                                            // delete, replaces the earlier footer.
                                            if (groupSummaryFooter != null)
                                                groupSummaryList.removeFooterView(groupSummaryFooter);
                                            ViewGroup myFooter = (ViewGroup) mInflater.inflate(R.layout.groupsummary_popup_footer, groupSummaryList, false);
                                            groupSummaryList.addFooterView(myFooter, null, false);
                                            groupSummaryFooter = myFooter;
                                            bottomInformation = myFooter.findViewById(R.id.tv_additional_services_bottom_info);

                                            TextView groupSummaryDesc1 = myFooter.findViewById(R.id.tv_service_plan_desc);
                                            TextView groupSummaryDesc2 = myFooter.findViewById(R.id.tv_service_plan_desc2);

                                            boolean displayRemoveDeviceBtn = false;

                                            // Marks the device list as valid once the group list
                                            // is built; a successful delete clears the flag before
                                            // reloading.
                                            CommonUIGlobalValues.setDeviceListValid(true);

                                            // Each description is shown only when some member
                                            // device supplied a non-empty value; otherwise the
                                            // footer view keeps its layout visibility.
                                            if(!planDesc1.isEmpty()) {
                                                groupSummaryDesc1.setVisibility(View.VISIBLE);
                                                groupSummaryDesc1.setText(planDesc1);
                                            }
                                            if(!planDesc2.isEmpty()) {
                                                groupSummaryDesc2.setVisibility(View.VISIBLE);
                                                groupSummaryDesc2.setText(planDesc2);
                                            }

                                            // Counted before placeholders are appended, so it is
                                            // the number of real member devices.
                                            int numberOfLines = serviceAccountDetails.getDevices().size();
                                            // The remove button is offered only when the host's
                                            // simple class name is ReUpWithCCActivity or
                                            // DeviceTypeActivity, ignoring case.
                                            if(getActivity().getClass().getSimpleName().equalsIgnoreCase("ReUpWithCCActivity") || getActivity().getClass().getSimpleName().equalsIgnoreCase("DeviceTypeActivity"))
                                                displayRemoveDeviceBtn = true;
                                            for (int i = 0; i < serviceAccountDetails.getDevices().size(); i++) {
                                                // Skips the first seven characters of each status
                                                // and compares the rest with "Ready for activation",
                                                // ignoring case. This only matters in
                                                // DeviceTypeActivity. A status shorter than seven
                                                // characters throws, and the catch below turns that
                                                // into the 90014 dialog.
                                                if (serviceAccountDetails.getDevices().get(i) != null && serviceAccountDetails.getDevices().get(i).getDeviceStatus().substring(7).equalsIgnoreCase("Ready for activation") &&
                                                        getActivity().getClass().getSimpleName().equalsIgnoreCase("DeviceTypeActivity")) {
                                                    // Once any device qualifies, the activate button and
                                                    // the bottom note become visible; the loop never
                                                    // hides them again.
                                                    activateReadyDevices.setVisibility(View.VISIBLE);
                                                    bottomInformation.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            // Only in ReUpWithCCActivity, the list is padded up to
                                            // the real count plus the available lines. Two members
                                            // and groupAvailableLines "3" append three
                                            // placeholders, for five rows.
                                            if(getActivity().getClass().getSimpleName().equalsIgnoreCase("ReUpWithCCActivity")) {
                                                // Pad the list with placeholder entries for the lines still available in the group
                                                while (serviceAccountDetails.getDevices().size() < Integer.parseInt(groupAvailableLines) + numberOfLines) {
                                                    Device groupAddDeviceIndicator = new Device();
                                                    // Placeholders carry this fixed status and the
                                                    // nickname "Add Device" and are appended after all
                                                    // real devices.
                                                    groupAddDeviceIndicator.setDeviceStatus("DEVICE_NOT ADDED YET");
                                                    groupAddDeviceIndicator.setDeviceNickName("Add Device");
                                                    serviceAccountDetails.getDevices().add(groupAddDeviceIndicator);
                                                }
                                            }

                                            // A new adapter is created on each successful load and
                                            // given this listener, so remove and add taps come
                                            // back through the methods below.
                                            groupSummaryAdapter = new GroupSummaryAdapter(getActivity().getApplicationContext(), serviceAccountDetails, displayRemoveDeviceBtn,this);
                                            groupSummaryList.setAdapter(groupSummaryAdapter);

                                        }else{

                                            dismissDropdown();
                                            GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90082,
                                                    accountDetailsResponse.getCommon().getResponseDescription(),
                                                    getResources().getString(R.string.ok),
                                                    null);
                                            dialogFragment.setCustomDialogFragmentListener(errorListener);
                                            groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Error on response");
                                        }
                                    }else{
                                        // Reached when the group id is empty. Shows 14000 with the
                                        // server description.
                                        dismissDropdown();
                                        GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(14000,
                                                accountDetailsResponse.getCommon().getResponseDescription(),
                                                getResources().getString(R.string.ok),
                                                null);
                                        dialogFragment.setCustomDialogFragmentListener(errorListener);
                                        groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Error on response");
                                    }
                                }else{

                                    dismissDropdown();
                                    GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90091,
                                            accountDetailsResponse.getCommon().getResponseDescription(),
                                            getResources().getString(R.string.ok),
                                            null);
                                    dialogFragment.setCustomDialogFragmentListener(errorListener);
                                    groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "no devices");
                                }

                            }else{
                                dismissDropdown();
                                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(Integer.parseInt((accountDetailsResponse.getCommon().getResponseCode())),
                                        accountDetailsResponse.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok),
                                        null);
                                dialogFragment.setCustomDialogFragmentListener(errorListener);
                                groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Error on Resposne");
                            }
                    }catch(Exception e){
                        // Any exception while parsing or building the list closes the popup, shows
                        // 90014, and hands the raw result and the exception to the host for crash
                        // reporting.
                        dismissDropdown();
                        GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014,
                                null,
                                getResources().getString(R.string.ok),
                                null);
                        dialogFragment.setCustomDialogFragmentListener(errorListener);
                        groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Error on Response");
                        groupSummaryNetworkHandlingListener.handleWriteToCrashLytics(result,e);
                    }

            }
        }

        @Override
        public void onDeviceRemovedFromGroup(int position) {
            // The position indexes serviceAccountDetails directly. The ESN and position are kept
            // for the confirm dialog and for the delete listener's local removal.
            deleteGroupDeviceESN = serviceAccountDetails.getDevices().get(position).getDeviceEsn();
            devicePosition = position;
            // Nothing is deleted yet; the request is sent only when the confirm dialog's positive
            // button is pressed.
            deleteGroupButtonAction();
        }

        @Override
        public void onDeviceAddedToGroup(int position) {

            // Starts DeviceTypeActivity with the host's class name as PARENT_CLASS,
            // Calling_Activity "ReUpWithCCActivity" and the same data holder.
            Intent intent = new Intent(getActivity().getApplicationContext(), DeviceTypeActivity.class);
            intent.putExtra("PARENT_CLASS", i_context.getClass().getName());
            intent.putExtra("Calling_Activity", "ReUpWithCCActivity");
            intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
            startActivity(intent);
        }
    }

    private void deleteGroupButtonAction(){

        // Built from the remove-device title and body and the no and yes labels; every other
        // constructor slot is left null or false.
        deleteDialogFragment = new CustomDialogFragment(getResources().getString(R.string.group_summary_remove_device_from_group_dialog_title),
                getResources().getString(R.string.group_summary_remove_device_from_group_dialog_body),
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                getResources().getString(R.string.group_summary_remove_device_from_group_dialog_no),
                getResources().getString(R.string.group_summary_remove_device_from_group_dialog_yes),
                null,
                null);

        deleteDialogFragment.setCustomDialogFragmentListener(deleteGropDialogListener);
        // The dialog is shown with the tag "DeleteFrag", and its buttons are handled by
        // deleteGropDialogListener.
        deleteDialogFragment.show(getFragmentManager(), "DeleteFrag");
    }


    /**
     * The negative button only closes the dialog. The positive button sends a group delete for the
     * stored ESN and then closes it.
     */
    private CustomDialogFragment.CustomDialogFragmentListener deleteGropDialogListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            performDeleteDeviceRequest(deleteGroupDeviceESN,GlobalOauthValues.getAccountId(),true);
            dialog.dismiss();
        }
    };

    /**
     * Same pattern as performAccountDetailsRequest, but the spinner is kept in pd2, the request is
     * given priority 50 and no retry policy, and the result goes to a DeleteDeviceListener.
     */
    public void performDeleteDeviceRequest(String esn, String accountId, boolean group)
    {
        groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "performDeleteDeviceRequest", "esn: " + esn);
        pd2 = new CustomProgressDialog(getActivity(),false);
        pd2.startCustomProgressDialog();
        DeleteDeviceRequest request = new DeleteDeviceRequest(esn, accountId,group);
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, new DeleteDeviceListener() );
    }

    private class DeleteDeviceListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure codes follow the same rule as the account-details request: -10 or lower
            // shows nothing, and -1 becomes 90015.
            groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            pd2.stopCustomProgressDialog();

            int errorCode = groupSummaryNetworkHandlingListener.handleRequestFailureExceptionCheck(spiceException);
            if (errorCode > -10)
            {
                if (errorCode == -1) {errorCode = 90015;}

                GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(errorCode,
                        null,
                        getResources().getString(R.string.ok),
                        null);
                dialogFragment.setCustomDialogFragmentListener(errorListener);
                groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Request Failed");
            }
        }

        @Override
        public void onRequestSuccess(String result) {

            pd2.stopCustomProgressDialog();
            // A null body shows 90014 and leaves the device list unchanged.
            if (result == null)
            {
                GenericErrorDialogFragment dialogFragment;

                groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "onRequestSuccess", "result = null");
                dialogFragment = new GenericErrorDialogFragment(90014,
                        null,
                        getResources().getString(R.string.ok),
                        null);
                dialogFragment.setCustomDialogFragmentListener(errorListener);
                groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Response Result null");
            }
            else {
                groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    ResponseEmpty responseErrorCheck = new ResponseEmpty();
                    // The instance created on the line above is replaced by the parsed result.
                    // Unknown fields are ignored because of the mapper setting above.
                    responseErrorCheck = mapper.readValue(result, ResponseEmpty.class);

                    // The delete response carries its status under getStatus rather than
                    // getCommon.
                    if (responseErrorCheck.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {

                        // The row is removed at once and the adapter refreshed. The list is then
                        // marked invalid and reloaded from the server, and that load rebuilds the
                        // footer and adapter and sets the flag back to true.
                        serviceAccountDetails.getDevices().remove(devicePosition);
                        groupSummaryAdapter.notifyDataSetChanged();
                        CommonUIGlobalValues.setDeviceListValid(false);
                        performAccountDetailsRequest(CommonUIGlobalValues.getDeviceListValid(),GlobalOauthValues.getAccountId());
                        CommonUIGlobalValues.setValidatedDeviceValid(false);

                    } else {
                        // Based on the response type it handles errors.

                        int errorCode = Integer.parseInt(responseErrorCheck.getStatus().getResponseCode());

                        // Every code, including 10100 and 14000, shows a dialog with that code and
                        // the server description; the closing button finishes the activity through
                        // errorListener.
                        switch (errorCode)
                        {
                            case 10100:
                            case 14000:
                            {
                                GenericErrorDialogFragment dialogFragment;
                                dialogFragment = new GenericErrorDialogFragment(errorCode,
                                        responseErrorCheck.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok),
                                        null);
                                dialogFragment.setCustomDialogFragmentListener(errorListener);
                                groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Failure");
                                break;
                            }
                            default:
                            {
                                GenericErrorDialogFragment dialogFragment;
                                dialogFragment = new GenericErrorDialogFragment(errorCode,
                                        responseErrorCheck.getStatus().getResponseDescription(),
                                        getResources().getString(R.string.ok),
                                        null);
                                dialogFragment.setCustomDialogFragmentListener(errorListener);
                                groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Failure");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Unlike the account-details flow, this path writes to crash reporting
                    // directly rather than through the host's handleWriteToCrashLytics.
                    groupSummaryNetworkHandlingListener.getTfLogger().add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment dialogFragment = new GenericErrorDialogFragment(90014,
                            null,
                            getResources().getString(R.string.ok),
                            null);
                    dialogFragment.setCustomDialogFragmentListener(errorListener);
                    groupSummaryNetworkHandlingListener.handleGenericErrorDialogCommit(dialogFragment, "Invalid Response");

                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    // The raw response is passed through AESHelper.encrypt before it is logged.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Dismisses the popup so it cannot outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mDropdown != null && mDropdown.isShowing()) {
            mDropdown.dismiss();
        }
    }

    /**
     * Clearing the host reference lets AccountDetailListener detect a response that arrives after
     * detachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        groupSummaryNetworkHandlingListener = null;
    }

    /**
     * Shared by all error dialogs here. The negative button only closes the dialog, while the
     * positive button finishes the host activity.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorListener = new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            getActivity().finish();
        }
    };

    /**
     * Contract the host activity must meet: a logger, a way to show error dialogs, a mapping from
     * request exceptions to integer codes, and crash reporting for unparseable responses.
     */
    public interface GroupSummaryNetworkHandlingListener
    {
        SelnoniaLogger getTfLogger();
        void handleGenericErrorDialogCommit(GenericErrorDialogFragment dialogFragment, String message);
        /**
         * The returned code decides the outcome: -10 or lower means no dialog, -1 is shown as
         * 90015, and any other value is shown as is.
         */
        int handleRequestFailureExceptionCheck(SpiceException request);
        void handleWriteToCrashLytics(String result, Exception e);
    }
}
