/*
 * Shows a brand-specific expandable list of device types from which the user starts a device
 * activation, then sends the choice on to the next activation screen. onCreate reads the caller
 * name, an expand flag and a parcelable ActivationRequestDataHolder from the intent extras. It may
 * show a group summary fragment, fills two parallel id lists for the current brand and gives them
 * to the adapter along with this activity. Each public redirect method sets or clears the serial
 * numbers on the shared data holder before putting it into the next intent. The
 * GroupSummaryNetworkHandlingListener methods pass straight through to BaseUIActivity helpers.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPSelectServiceProviderActivity;
import com.selnonia.generic.myaccountcommonui.activity.byop.BYOPSimCollectionActivity;
import com.selnonia.generic.myaccountcommonui.adapter.DeviceTypeActivityExpandableAdapter;
import com.selnonia.generic.myaccountcommonui.fragment.GroupSummaryFragment;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeActivity extends BaseUIActivity implements GroupSummaryFragment.GroupSummaryNetworkHandlingListener {

    private EditText imeiMeidEntry;
    private FrameLayout groupSummaryFrameLayout;
    ExpandableListView expListView;

    /**
     * Parallel lists: entry i of ListHeader is a string id and entry i of ListImage is the
     * drawable id for the same row, so both must grow together.
     */
    List<Integer> ListHeader = new ArrayList<Integer>();
    List<Integer> ListImage = new ArrayList<Integer>();
    /**
     * Each brand has a type array and an image array, and they must be the same length, because
     * the fill loop indexes the image array by the type array's length; a shorter image array
     * would throw ArrayIndexOutOfBoundsException. Every type array puts brand_Phone at index 0 and
     * bring_your_own_device at index 1.
     */
    int[] deviceTypeArray_ST = {R.string.brand_Phone, R.string.bring_your_own_device, R.string.home_Phone, R.string.mobile_HotSpot, R.string.car_Connection, R.string.home_Alert};
    int[] deviceimageArray_ST = {R.drawable.devicetype_btn_brandname, R.drawable.devicetype_btn_byod, R.drawable.devicetype_btn_homephone, R.drawable.devicetype_btn_mobilehotspot, R.drawable.devicetype_btn_carconnection, R.drawable.devicetype_btn_homealert};
    int[] deviceTypeArray_TF = {R.string.brand_Phone, R.string.bring_your_own_device};
    int[] deviceimageArray_TF = {R.drawable.devicetype_btn_brandname, R.drawable.devicetype_btn_byod};
    int[] deviceTypeArray_NT = {R.string.brand_Phone, R.string.bring_your_own_device, R.string.home_Phone, R.string.mobile_HotSpot};
    int[] deviceimageArray_NT = {R.drawable.devicetype_btn_brandname, R.drawable.devicetype_btn_byod, R.drawable.devicetype_btn_homephone, R.drawable.devicetype_btn_mobilehotspot};
    int[] deviceTypeArray_TC = {R.string.brand_Phone, R.string.bring_your_own_device, R.string.home_Phone};
    int[] deviceimageArray_TC = {R.drawable.devicetype_btn_brandname, R.drawable.devicetype_btn_byod, R.drawable.devicetype_btn_homephone};
    int[] deviceTypeArray_SM = {R.string.brand_Phone, R.string.bring_your_own_device};
    int[] deviceimageArray_SM = {R.drawable.devicetype_btn_brandname, R.drawable.devicetype_btn_byod};
    int[] deviceTypeArray_TW = {R.string.brand_Phone, R.string.bring_your_own_device, R.string.mobile_HotSpot};
    int[] deviceimageArray_TW = {R.drawable.devicetype_btn_brandname, R.drawable.devicetype_btn_byod, R.drawable.devicetype_btn_mobilehotspot};


    /**
     * Name of the launching screen; it decides which group, if any, starts expanded.
     */
    private String callingActivity;
    /**
     * Carries activation data between screens; onCreate makes sure it is non-null before anything
     * reads it.
     */
    private ActivationRequestDataHolder activationRequestDataHolder;
    private final String TAG = getClass().getName();
    /**
     * Stays false when the extra is missing, because getBoolean returns false by default.
     */
    private Boolean isExpanded = false;
    private String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_type_activity);

        actionBarTitle = getResources().getString(R.string.device_type);
        setActionBarToolBar(actionBarTitle);

        final TextView textActivetDevice = (TextView) findViewById(R.id.text_activetDevice);

        // Extras can be null when the activity is started with no extras; the fields then keep
        // their defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callingActivity = extras.getString("Calling_Activity");
            isExpanded = extras.getBoolean("IS_EXPANDED");
            activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");
        }
        // A fresh holder here lets displayGroupSummaryIfConditionsMet and the redirect methods
        // dereference it without null checks.
        if (activationRequestDataHolder == null) {
            activationRequestDataHolder = new ActivationRequestDataHolder();
        }

        // This has to run after the holder is resolved, because it reads the holder's group
        // fields.
        displayGroupSummaryIfConditionsMet();

        imeiMeidEntry = (EditText) findViewById(R.id.imei_meid);

        expListView = (ExpandableListView) findViewById(R.id.expandableListView_deviceType);
        // Hide the default group indicator
        expListView.setGroupIndicator(null);


        // A switch on a String throws NullPointerException if getBrand returns null. An unmatched
        // brand falls to default and leaves both lists empty, so the adapter gets no groups.
        switch (GlobalLibraryValues.getBrand()) {
            case "STRAIGHT_TALK":
                for (int i = 0; i < deviceTypeArray_ST.length; i++) {
                    ListHeader.add(deviceTypeArray_ST[i]);
                    ListImage.add(deviceimageArray_ST[i]);
                }
                break;
            // These three brands share the four-entry list.
            case "NET10":
            case "WFM":
            case "GO_SMART":
                for (int i = 0; i < deviceTypeArray_NT.length; i++) {
                    ListHeader.add(deviceTypeArray_NT[i]);
                    ListImage.add(deviceimageArray_NT[i]);
                }
                break;
            case "SELNONIA":
                for (int i = 0; i < deviceTypeArray_TF.length; i++) {
                    ListHeader.add(deviceTypeArray_TF[i]);
                    ListImage.add(deviceimageArray_TF[i]);
                }
                break;
            case "TOTAL_WIRELESS":
                for (int i = 0; i < deviceTypeArray_TW.length; i++) {
                    ListHeader.add(deviceTypeArray_TW[i]);
                    ListImage.add(deviceimageArray_TW[i]);
                }
                break;
            case "TELCEL":
                for (int i = 0; i < deviceTypeArray_TC.length; i++) {
                    ListHeader.add(deviceTypeArray_TC[i]);
                    ListImage.add(deviceimageArray_TC[i]);
                }
                break;
            case "SIMPLE_MOBILE":
                for (int i = 0; i < deviceTypeArray_SM.length; i++) {
                    ListHeader.add(deviceTypeArray_SM[i]);
                    ListImage.add(deviceimageArray_SM[i]);
                }
                break;
            default:
                break;
        }

        final DeviceTypeActivityExpandableAdapter deviceTypeActivityExpandableAdapter = new DeviceTypeActivityExpandableAdapter(this, ListHeader, ListImage, DeviceTypeActivity.this, getResources().getString(R.string.brand_name));
        expListView.setAdapter(deviceTypeActivityExpandableAdapter);

        // Group 1 is the bring-your-own-device row in every brand list, and group 0 is the brand
        // phone row. The hint text is hidden whenever a group is opened from here.
        if ("BringOwnDeviceActivity".equals(callingActivity) && isExpanded) {
            expListView.expandGroup(1);
            textActivetDevice.setVisibility(View.GONE);
        } else if ("ActivateDeviceActivity".equals(callingActivity)) {
            expListView.expandGroup(0);
            textActivetDevice.setVisibility(View.GONE);
        }

        // Any collapse brings back the hint text that expansion hides.
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                textActivetDevice.setVisibility(View.VISIBLE);
            }
        });
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group so that at most one stays open. It then hides the
                // hint once a collapsed group is seen. For example, with two groups, expanding 0
                // collapses 1 and hides the text. With only one group the loop body never runs, so
                // the text stays as it was.
                int groupV = deviceTypeActivityExpandableAdapter.getGroupCount();
                for (int i = 0; i < groupV; i++) {
                    if (i != groupPosition) {
                        expListView.collapseGroup(i);
                        if (!expListView.isGroupExpanded(i)) {
                            textActivetDevice.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the activation terms page in WebViewActivity, naming HomeActivity as the parent and
     * asking for the web view's own action bar.
     */
    public void termsandConditionsUrl() {
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("PARENT_CLASS", HomeActivity.class.getName());
        i.putExtra("Title", getResources().getString(R.string.terms_conditions));
        i.putExtra("web view url", CommonUIGlobalValues.getActivationTermsLink());
        i.putExtra("WEBVIEW_ACTIONBAR", true);
        startActivity(i);
    }

    /**
     * Sets the device serial and clears any SIM serial left from an earlier choice, so that only
     * one identifier travels on. Calling_Activity tells ActivateDeviceActivity where the request
     * came from.
     */
    public void redirectToActivateDeviceActivity(String electronicSerialNumber) {
        activationRequestDataHolder.setActivationElectronicSerialNumber(electronicSerialNumber);
        activationRequestDataHolder.setActivationSimCardSerialNumber(null);
        Intent actIntent = new Intent(this, ActivateDeviceActivity.class);
        actIntent.putExtra("Calling_Activity", "DeviceTypeActivity");
        actIntent.putExtra("IS_LAYOUT_REQUIRED", false);
        actIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivity(actIntent);
    }

    /**
     * The reverse of the device path: the SIM serial is set and the device serial cleared before
     * BYOPSimCollectionActivity receives the holder.
     */
    public void redirectToBYOPSimCollection(String simCardSerialNumber) {
        activationRequestDataHolder.setActivationSimCardSerialNumber(simCardSerialNumber);
        activationRequestDataHolder.setActivationElectronicSerialNumber(null);
        Intent actIntent = new Intent(this, BYOPSimCollectionActivity.class);
        actIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        actIntent.putExtra("IS_LAYOUT_REQUIRED", false);
        startActivity(actIntent);
    }

    /**
     * Both serials are cleared, since the service provider screen starts without either
     * identifier.
     */
    public void redirecttoBYOPServiceProviderActivity() {
        activationRequestDataHolder.setActivationSimCardSerialNumber(null);
        activationRequestDataHolder.setActivationElectronicSerialNumber(null);
        Intent actIntent = new Intent(this, BYOPSelectServiceProviderActivity.class);
        actIntent.putExtra("DATA_HOLDER", activationRequestDataHolder);
        startActivity(actIntent);
    }


    /**
     * Only TOTAL_WIRELESS gets a summary, and only when the group id is non-empty, there is at
     * least one add and there is more than one line. For example, id set, 1 add and 2 lines shows
     * it; 1 line does not.
     */
    public void displayGroupSummaryIfConditionsMet() {
        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")) {
            //If all three attributes have a value display group summary
            if (!activationRequestDataHolder.getGroupGroupId().isEmpty() && activationRequestDataHolder.getGroupNumberOfAdds() > 0 && activationRequestDataHolder.getGroupNumberOfLines() > 1) {
                //Create bundle with DATA_HOLDER to pass to group summary fragment
                Bundle bundle = new Bundle();
                // The fragment gets the same holder instance through its arguments.
                bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);

                GroupSummaryFragment groupSummaryFragment = new GroupSummaryFragment();
                groupSummaryFragment.setArguments(bundle);

                groupSummaryFrameLayout = (FrameLayout) findViewById(R.id.container);
                // The container becomes visible only on this path.
                groupSummaryFrameLayout.setVisibility(View.VISIBLE);
                // replace swaps out any fragment already in the container, under the tag
                // "groupSummaryTAG".
                getSupportFragmentManager().beginTransaction().replace(R.id.container, groupSummaryFragment, "groupSummaryTAG").commit();
            }
        }
    }

    /**
     * The listener callbacks below let GroupSummaryFragment use this activity's inherited error
     * dialog, crash logging and failure-check helpers.
     */
    @Override
    public void handleGenericErrorDialogCommit(GenericErrorDialogFragment genericErrorDialogFragment, String tag) {
        genericErrorDialogCommit(genericErrorDialogFragment, tag);
    }

    @Override
    public void handleWriteToCrashLytics(String result, Exception exception) {
        writeToCrashlytics(result, exception);
    }

    @Override
    public int handleRequestFailureExceptionCheck(SpiceException spiceExcpetion) {
        return requestFailureExceptionCheck(spiceExcpetion);
    }

    /**
     * Exposes the logger inherited from BaseUIActivity.
     */
    @Override
    public SelnoniaLogger getTfLogger() {
        return tfLogger;
    }
}
