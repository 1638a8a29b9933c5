/*
 * Fetches the plans a device can be topped up with, groups them by plan type into an expandable
 * list, and hands the chosen plan on. onCreate reads the launch extras (purchase type, line
 * counts, deep-link plan id or category) and starts a PlanListRequest through the application's
 * spice manager. AvailablePlansListener parses the JSON reply with Jackson and may move one plan
 * to the front. It then calls loadPlanData, which filters plans into category headers and child
 * lists and installs the adapter and list listeners. A child click either returns the plan to the
 * caller or opens ReUpWithCCActivity. The selected group and child positions survive recreation
 * through the saved state, and the saved group is expanded again once the reload finishes.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.ReUpPlanListExpandableAdapter;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList.PlanList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponsePlanList.PlanList.Plan;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.PlanListRequest;
import com.selnonia.generic.myaccountuilibrary.LocalNotification.LocalNotificationUtil;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment.CustomDialogFragmentListener;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.LibraryConstanstUiArrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Activity that retrieves a list of the available plans to Re-Up this device
 * with. It uses the PlanListRequest webservice to accomplish this.
 */
public class ReUpPlansListActivity extends BaseUIActivity {

    private ExpandableListView plansListView;
    private ReUpPlanListExpandableAdapter reUpPlanListExpandableAdapter;
    /**
     * Starts empty and is replaced by the parsed response in onRequestSuccess. The plan-promotion
     * steps reorder its plan list in place before loadPlanData reads it, so list order here
     * decides category order.
     */
    private PlanList planList = new PlanList();
    /**
     * Set from "Service_Plan_ID" for the enroll, manage and CC purchase types, and to -1 for guest
     * and activation. It is compared as a string against plan ids to move the device's current
     * plan to the front.
     */
    private int currentServicePlanId;
    private int numberOfUsedLines;
    /**
     * These launch values are copied into the purchase screen's intent by
     * displayPlanPurchaseScreen. deviceGroupStatus also goes to the adapter, and simMdn and esn
     * are sent with the plan request.
     */
    private String deviceNickName;
    private String callingActivity;
    private String deviceGroupStatus;
    private String purchaseType;
    private String deviceType;
    private Boolean autoRefill;
    private String simMdn;
    private String esn;
    private String parentClass;
    /**
     * Holds one header per entry of planCategoryNames, at the same index. The headers are also the
     * keys of childPlanLists, so the adapter can only find a category's plans through these same
     * header objects.
     */
    private List<PlanCategoryHeader> groupPlanCategoryList = new ArrayList<PlanCategoryHeader>();
    /**
     * Distinct plan types that passed the purchase filters, ordered by sortPlanCategory. Its size
     * decides whether groups can be toggled and which group is expanded after loading.
     */
    private ArrayList<String> planCategoryNames = new ArrayList<String>();
    /**
     * Keyed by header identity because PlanCategoryHeader defines no equals or hashCode. A new
     * header with the same names would not find the list.
     */
    private HashMap<PlanCategoryHeader, List<Plan>> childPlanLists = new HashMap<PlanCategoryHeader, List<Plan>>();
    /**
     * Read from the "Retrun_result" extra. When true, the chosen plan goes back to the caller
     * through setResult instead of opening the purchase screen, and back and error paths set
     * result codes too.
     */
    private boolean isReturnResult = false;
    /**
     * The filters test group-only before individual-only, so when both extras are true only group
     * plans are kept.
     */
    private Boolean isGroupOnlyPurchase;
    private Boolean isIndividualOnlyPurchase;
    /**
     * Shown when the request starts and stopped at the top of both listener callbacks.
     */
    private CustomProgressDialog pd1;
    /**
     * True only when "deep_link_planID" parsed as an int. In that case the matching plan's
     * purchase screen opens directly after loading.
     */
    private Boolean isDeepLinkPlan;
    private int deepLinkPlanId;
    private String deepLinkPlanType;
    /**
     * True when a non-empty "deep_link_plan_category" was given. Its first plan is then promoted
     * so that category is expanded first.
     */
    private Boolean isDeepLinkPlanType;
    /**
     * A value of -1 means nothing is selected. The value is saved under "CHILD" and "GROUP",
     * restored in onCreate, and reset when a group collapses.
     */
    private int selectedChildPosition;
    private int selectedGroupPosition;
    /**
     * Stays -1 until the first expansion. The expand listener uses it to keep at most one group
     * open.
     */
    private int lastExpandedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // On recreation the previous selection comes back from the saved state, with -1 when a key
        // is missing. A fresh start has no selection.
        if (savedInstanceState != null) {
            selectedChildPosition = savedInstanceState.getInt("CHILD", -1);
            selectedGroupPosition = savedInstanceState.getInt("GROUP", -1);
        } else {
            selectedChildPosition = -1;
            selectedGroupPosition = -1;
        }
        // Reset on every creation because the list is rebuilt from scratch and no group is open
        // yet.
        lastExpandedPosition = -1;
        setContentView(R.layout.activity_reupplans_list);
        setActionBarToolBar(getResources().getString(R.string.reupplanslist_activity_title));
        plansListView = (ExpandableListView) findViewById(R.id.reupPlansList);

        //Opened from a local notification
        if (getIntent().hasExtra("Local_Notif_call")) {
            // The notification is cancelled either way. A logged-out user gets HomeActivity with
            // CLEAR_TOP, but this method still goes on to read the extras and send the request.
            LocalNotificationUtil.cancelSelfNotification(this);
            if (!GlobalOauthValues.isLoggedIn()) {
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        }

        // The launching intent must carry extras. PurchaseType in particular must be set, because
        // a switch on a null String throws NullPointerException.
        Bundle bundle = getIntent().getExtras();
        isReturnResult = bundle.getBoolean("Retrun_result", false);
        purchaseType = bundle.getString("PurchaseType");
        parentClass = bundle.getString("PARENT_CLASS");
        deviceNickName = bundle.getString("Nickname");
        callingActivity = bundle.getString("Calling_Activity");
        deviceGroupStatus = bundle.getString("Device_Group_Status");
        deviceType = bundle.getString("Device_Type");
        autoRefill = bundle.getBoolean("Auto_Refill");
        simMdn = bundle.getString("Min");
        esn = bundle.getString("Esn");
        // A missing ESN becomes an empty string, so the request and the log line receive a
        // non-null value.
        if (esn == null) {
            esn = "";
        }
        isGroupOnlyPurchase = bundle.getBoolean("IS_GROUP_PURCHASE", false);
        // Defaults to one line in use. A group plan is rejected when its line count is below this
        // value.
        numberOfUsedLines = bundle.getInt("NUMBER_OF_GROUP_LINES_USED", 1);
        isIndividualOnlyPurchase = bundle.getBoolean("IS_INDIVIDUAL_PURCHASE", false);

        // An empty id means no deep link. Text that fails Integer.parseInt, such as "abc", also
        // leaves isDeepLinkPlan false, while "1234" sets the id to 1234. That id is later matched
        // against plan ids as the string "1234".
        String deepLinkPlanID = bundle.getString("deep_link_planID", "");

        if (deepLinkPlanID.isEmpty()) {
            isDeepLinkPlan = false;
            deepLinkPlanId = 0;
        } else {
            try {
                deepLinkPlanId = Integer.parseInt(deepLinkPlanID);
                isDeepLinkPlan = true;
            } catch (Exception e) {
                isDeepLinkPlan = false;
            }
        }

        deepLinkPlanType = bundle.getString("deep_link_plan_category", "");
        isDeepLinkPlanType = !deepLinkPlanType.isEmpty();

        // Purchase types not listed here leave currentServicePlanId at 0. loadPlanData also builds
        // no categories or adapter for them.
        switch (purchaseType) {
            case "PurchaseEnrollReUp":
            case "PurchaseManageReUp":
            case "PurchaseReUpCC":
                //get a copy of the current used serviceplanID of the selected min
                currentServicePlanId = bundle.getInt("Service_Plan_ID");
                break;

            case "PurchaseReUpGuest":
            case "PurchaseActivation":
                // A value of -1 stands for no current plan. Since ids are compared as strings, it
                // only matches a plan whose id is "-1".
                currentServicePlanId = -1;
                break;
        }

        // The request is sent on every creation, including after rotation. The restored group is
        // expanded only when its results arrive.
        performPlanListRequest(simMdn, esn);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Written before super so the positions are part of the bundle passed back to onCreate on
        // recreation.
        savedInstanceState.putInt("CHILD", selectedChildPosition);
        savedInstanceState.putInt("GROUP", selectedGroupPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                // Only request code 1 is acted on. Its result code and data are passed to
                // onActivityResultR02.
                onActivityResultR02(resultCode, data);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees matching start and stop
        // events for this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        // In return-result mode the caller receives result code 23 with no data. The activity
        // finishes in both modes.
        if (isReturnResult) {
            setResult(23, null);
        }
        finish();
    }

    /**
     * Builds the categories and their plans from planList in two passes that must apply the same
     * filters. Enroll and manage keep only recurring plans, while CC, guest and activation keep
     * all of them. Group-only keeps group plans, individual-only keeps non-group plans, and
     * otherwise every plan is kept. A category is added only when one of its plans passes, so
     * every group gets at least one child.
     */
    private void loadPlanData() {

        if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp")) {
            for (int i = 0; i < planList.getPlan().size(); i++) {
                // The contains check comes before the filters. If a type's first plan is filtered
                // out, a later plan of the same type can still add the category.
                if (!planCategoryNames.contains(planList.getPlan().get(i)
                        .getPlanType())) {
                    //If plan is not recurring, skip it.
                    if (planList.getPlan().get(i).getPlanRecurring()) {
                        if (isGroupOnlyPurchase) {
                            if (planList.getPlan().get(i).isGroupPlan()) {
                                planCategoryNames.add(planList.getPlan().get(i)
                                        .getPlanType());
                            }
                        } else if (isIndividualOnlyPurchase) {
                            if (!planList.getPlan().get(i).isGroupPlan()) {
                                planCategoryNames.add(planList.getPlan().get(i)
                                        .getPlanType());
                            }
                        } else {
                            planCategoryNames.add(planList.getPlan().get(i)
                                    .getPlanType());
                        }
                    }
                }
            }
        } else if (purchaseType.equals("PurchaseReUpCC") || purchaseType.equals("PurchaseReUpGuest") || purchaseType
                .equals("PurchaseActivation")) {
            // Same filtering as above without the recurring test.
            for (int i = 0; i < planList.getPlan().size(); i++) {
                if (!planCategoryNames.contains(planList.getPlan().get(i)
                        .getPlanType())) {
                    if (isGroupOnlyPurchase) {
                        if (planList.getPlan().get(i).isGroupPlan()) {
                            planCategoryNames.add(planList.getPlan().get(i)
                                    .getPlanType());
                        }
                    } else if (isIndividualOnlyPurchase) {
                        if (!planList.getPlan().get(i).isGroupPlan()) {
                            planCategoryNames.add(planList.getPlan().get(i)
                                    .getPlanType());
                        }
                    } else {
                        planCategoryNames.add(planList.getPlan().get(i)
                                .getPlanType());
                    }
                }
            }
        }

        //sort plan category names
        planCategoryNames = sortPlanCategory(planCategoryNames);

        // Each header starts with the raw plan type as its friendly name. For the SELNONIA brand,
        // a name found in the brand's category map replaces it. The raw type stays in categoryName
        // and is what matching uses.
        for (int i = 0; i < planCategoryNames.size(); i++) {
            PlanCategoryHeader temp = new PlanCategoryHeader();
            temp.setCategoryFriendlyName(planCategoryNames.get(i));
            temp.setCategoryName(planCategoryNames.get(i));
            groupPlanCategoryList.add(temp);

            // The brand map lookup runs for each category. A category missing from the map keeps
            // its raw type as the friendly name.
            if (GlobalLibraryValues.getBrand().equals("SELNONIA")) {
                Iterator<Entry<String, String>> planCategory = LibraryConstanstUiArrays
                        .returnPlanCategorySelnoNia().entrySet().iterator();
                while (planCategory.hasNext()) {
                    Map.Entry<String, String> pairs = planCategory.next();
                    if (groupPlanCategoryList.get(i).getCategoryName()
                            .equals(
                                    pairs.getKey())) {
                        temp.setCategoryFriendlyName(pairs
                                .getValue());
                        temp.setCategoryName(planCategoryNames
                                .get(i));
                        groupPlanCategoryList
                                .set(i, temp);
                        break;
                    }
                }
            }
        }

        // Example: for enroll with individual-only, plans [A group recurring, A individual
        // non-recurring, B individual recurring] give the categories [B]. Here B's list receives
        // its single plan, and A gets no list because it never became a category.
        if (purchaseType.equals("PurchaseEnrollReUp") || purchaseType.equals("PurchaseManageReUp")) {
            for (int i = 0; i < planCategoryNames.size(); i++) {
                List<Plan> planCategoryData = new ArrayList<>();
                for (int j = 0; j < planList.getPlan().size(); j++) {
                    if (planCategoryNames.get(i).equals(planList.getPlan().get(j).getPlanType())) {
                        //If plan is not recurring, skip it.
                        if (planList.getPlan().get(j).getPlanRecurring()) {
                            if (isGroupOnlyPurchase) {
                                if (planList.getPlan().get(j).isGroupPlan()) {
                                    planCategoryData.add(planList.getPlan().get(j));
                                }
                            } else if (isIndividualOnlyPurchase) {
                                if (!planList.getPlan().get(j).isGroupPlan()) {
                                    planCategoryData.add(planList.getPlan().get(j));
                                }
                            } else {
                                planCategoryData.add(planList.getPlan().get(j));
                            }
                        }
                    }
                }
                // The header at index i pairs with the name at index i, because both lists were
                // filled in the same loop above.
                childPlanLists.put(groupPlanCategoryList.get(i), planCategoryData);
            }

            // The flag passed is true on this recurring-only path and false on the path below.
            reUpPlanListExpandableAdapter = new ReUpPlanListExpandableAdapter(context, groupPlanCategoryList,
                    childPlanLists, true, deviceGroupStatus, purchaseType);
        } else if (purchaseType.equals("PurchaseReUpCC") || purchaseType.equals("PurchaseReUpGuest") || purchaseType.equals("PurchaseActivation")) {
            for (int i = 0; i < planCategoryNames.size(); i++) {
                List<Plan> planCategoryData = new ArrayList<>();
                for (int j = 0; j < planList.getPlan().size(); j++) {
                    if (planCategoryNames.get(i).equals(planList.getPlan().get(j).getPlanType())) {
                        if (isGroupOnlyPurchase) {
                            if (planList.getPlan().get(j).isGroupPlan()) {
                                planCategoryData.add(planList.getPlan().get(j));
                            }
                        } else if (isIndividualOnlyPurchase) {
                            if (!planList.getPlan().get(j).isGroupPlan()) {
                                planCategoryData.add(planList.getPlan().get(j));
                            }
                        } else {
                            planCategoryData.add(planList.getPlan().get(j));
                        }
                    }
                }
                childPlanLists.put(groupPlanCategoryList.get(i), planCategoryData);
            }
            //non-recurring plans are listed as well
            reUpPlanListExpandableAdapter = new ReUpPlanListExpandableAdapter(context, groupPlanCategoryList,
                    childPlanLists, false, deviceGroupStatus, purchaseType);
        }

        plansListView.setAdapter(reUpPlanListExpandableAdapter);

        // Returning true consumes the click, so with zero or one category the group header cannot
        // be toggled. With two or more, the default expand and collapse behaviour applies.
        plansListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (planCategoryNames.size() <= 1) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        /**
         * This scenario will occur if the user is a group user and tries to select a plan with a lower amount of lines than the lines in use.
         */
        plansListView.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The positions are recorded before the line check, so even a rejected choice is
                // saved across rotation until its group collapses.
                selectedChildPosition = childPosition;
                selectedGroupPosition = groupPosition;

                final Plan selectedPlan = (Plan) reUpPlanListExpandableAdapter.getChild(groupPosition, childPosition);

                if (selectedPlan.isGroupPlan()) {
                    // Example: with 5 lines in use and a 3-line group plan, the overage "2" is
                    // formatted into the invalidpurchase message. The dialog shows only an OK
                    // button, and both callbacks just dismiss it.
                    if (selectedPlan.getNumberOfLines() < numberOfUsedLines) {

                        CustomDialogFragment invalidGroupPurchaseDialog = new CustomDialogFragment();
                        String deviceOverage = Integer.toString(numberOfUsedLines - selectedPlan.getNumberOfLines());
                        String invalidPurchaseMessage = String.format(getResources().getString(R.string.invalidpurchase), deviceOverage);
                        invalidGroupPurchaseDialog.setCustomDialogFields(getResources().getString(R.string.invalidpurchasedialogtitle),
                                invalidPurchaseMessage, null, false, null, null, null, null, null,
                                false, null, null, null, getResources().getString(R.string.ok), null, null, null);
                        invalidGroupPurchaseDialog.setCustomDialogFragmentListener(new CustomDialogFragmentListener() {

                            @Override
                            public void onDialogRightPositiveClick(DialogFragment dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onDialogLeftNegativeClick(DialogFragment dialog) {
                                dialog.dismiss();
                            }
                        });
                        invalidGroupPurchaseDialog.show(getSupportFragmentManager(), null);
                    } else {
                        // A group plan with enough lines follows the same route as a non-group
                        // plan: it is returned to the caller or opened in the purchase screen.
                        if (isReturnResult) {
                            returnPlanResult(selectedPlan);
                        } else {
                            displayPlanPurchaseScreen(selectedPlan);
                        }
                    }
                } else {
                    if (isReturnResult) {
                        returnPlanResult(selectedPlan);
                    } else {
                        displayPlanPurchaseScreen(selectedPlan);
                    }
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        plansListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                //if this is not first list group expand and not same group expanded...collapse
                if ((lastExpandedPosition != -1) && (groupPosition != lastExpandedPosition)) {
                    plansListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        plansListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                //if group is collapsed reset selected position
                selectedChildPosition = -1;
                selectedGroupPosition = -1;
            }
        });
    }

    /**
     * @param planCategoryNames this parameter is plan category which are
     * supported by brand app
     *
     * @return array that maintain plan category sequence
     */
    private ArrayList<String> sortPlanCategory(ArrayList<String> planCategoryNames) {
        // Reorders categories to follow the iteration order of the SELNONIA category map, and
        // names missing from the map follow in their original order. Example: ["B", "X", "A"] with
        // map order A, B gives ["A", "B", "X"]. Other brands get the list back unchanged. On the
        // SELNONIA path the list passed in is emptied, so callers must use the return value.
        ArrayList<String> tempplanCategoryNames = new ArrayList<>();
        if (GlobalLibraryValues.getBrand().equals("SELNONIA")) {
            for (Map.Entry<String, String> entry : LibraryConstanstUiArrays.returnPlanCategorySelnoNia().entrySet()) {
                for (int j = 0; j < planCategoryNames.size(); j++) {
                    if (entry.getKey().equals(planCategoryNames.get(j))) {
                        tempplanCategoryNames.add(planCategoryNames.get(j));
                        planCategoryNames.remove(j);
                    }
                }
            }
            // Names missing from the brand map are appended after the mapped ones, keeping their
            // relative order.
            for (int i = 0; i < planCategoryNames.size(); i++) {
                tempplanCategoryNames.add(planCategoryNames.get(i));
            }
            planCategoryNames.clear();
            planCategoryNames = tempplanCategoryNames;
        }
        return planCategoryNames;
    }

    /**
     * Returns selected plan to results.
     */
    private void returnPlanResult(Plan selectedPlan) {
        // The caller receives result code 21 with the plan under "Selected_Plan", and this screen
        // closes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Selected_Plan", selectedPlan);
        setResult(21, resultIntent);
        finish();
    }

    private void displayPlanPurchaseScreen(Plan selectedPlan) {
        // This screen stays on the back stack. The launch values are forwarded, together with the
        // plan and the group-only flag but not the individual-only flag.
        Intent reUpWithCC = new Intent(this, ReUpWithCCActivity.class);
        reUpWithCC.putExtra("Nickname", deviceNickName);

        reUpWithCC.putExtra("Calling_Activity", callingActivity);
        reUpWithCC.putExtra("Device_Group_Status", deviceGroupStatus);
        reUpWithCC.putExtra("Device_Type", deviceType);
        reUpWithCC.putExtra("Auto_Refill", autoRefill);
        reUpWithCC.putExtra("Min", simMdn);
        reUpWithCC.putExtra("Esn", esn);
        reUpWithCC.putExtra("Selected_Plan", selectedPlan);
        reUpWithCC.putExtra("PurchaseType", purchaseType);
        reUpWithCC.putExtra("IS_GROUP_PURCHASE", isGroupOnlyPurchase);
        reUpWithCC.putExtra("PARENT_CLASS", parentClass);

        startActivity(reUpWithCC);
    }

    private void performPlanListRequest(final String simMdn, final String esn) {
        // The MDN and ESN are written to tfLogger before the request goes out.
        tfLogger.add(this.getClass().toString(), "performPlanListRequest", " min: " + simMdn + " esn: " + esn);
        pd1 = new CustomProgressDialog(ReUpPlansListActivity.this, false);
        pd1.startCustomProgressDialog();

        PlanListRequest request = new PlanListRequest(simMdn, esn);
        // The request is sent with priority 50 and no retry policy. The spice manager keys its
        // cache by createCacheKey for PLANS_CACHE_DURATION, so a repeat within that time may be
        // served from cache.
        request.setPriority(50);
        request.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(request, request.createCacheKey(), RestConstants.PLANS_CACHE_DURATION.intValue(),
                new AvailablePlansListener(request.createCacheKey()));
    }

    /**
     * Listener that is given to the OctoSpice manger for AvailablePlans of a
     * device
     *
     *
     */
    private class AvailablePlansListener implements RequestListener<String> {

        /**
         * The key under which the response string was cached. It is removed from the cache on
         * every failure branch of onRequestSuccess.
         */
        private String cacheKey;

        public AvailablePlansListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        /**
         * Callback when a request fails to execute successfully.
         * @fn onRequestFailure(SpiceException spiceException)
         * @param spiceException 
         */
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            pd1.stopCustomProgressDialog();

            // requestFailureExceptionCheck turns the exception into a code. Codes of -10 or less
            // show no dialog here, -1 is shown as 90015, and any other code is shown unchanged.
            // For example, -1 shows 90015 and -12 shows nothing.
            int responseCode = requestFailureExceptionCheck(spiceException);
            if (responseCode > -10) {
                if (responseCode == -1) {
                    responseCode = 90015;
                }
                GenericErrorDialogFragment genericErrorDialogFragment = new GenericErrorDialogFragment(
                        responseCode, null, getResources().getString(R.string.ok), null);
                genericErrorDialogFragment.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(genericErrorDialogFragment, "Request Failed");
            }
        }

        @Override
        /**
         * Callback when a request result is loaded from cache. Warning! If you
         * use a cached content duration that is >0 and attempt caching it, each
         * cache hit will trigger this callback.
         */
        public void onRequestSuccess(String result) {
            // The progress dialog is stopped first, so it is closed on every branch below,
            // including the exception branch.
            pd1.stopCustomProgressDialog();
            if (result == null) {
                MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null");
                GenericErrorDialogFragment genericErrorDialogFragment = new GenericErrorDialogFragment(
                        90014, null, getResources().getString(R.string.ok), null);
                genericErrorDialogFragment.setCustomDialogFragmentListener(errorListener);
                genericErrorDialogCommit(genericErrorDialogFragment, "Response Result null");
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored so extra server fields don't break parsing. A
                // missing common section or malformed JSON still throws, which lands in the catch
                // below.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponsePlanList responsePlanList = mapper.readValue(result,
                            ResponsePlanList.class);
                    if (responsePlanList.getCommon()
                            .getResponseType().equals(ResponseStatus.SUCCESS)) {

                        //this make sure required data retrived from API are valid
                        responsePlanList.validatePlanList();

                        planList = responsePlanList.getResponse();
                        if (isDeepLinkPlan) {

                            int index = -1;
                            // The index is found before loadPlanData, because loadPlanData builds
                            // the list without reordering planList.
                            for (int j = 0; j < planList.getPlan().size(); j++) {
                                // Ids are compared as strings, so deep-link id 42 matches a plan
                                // id of "42" but not "042".
                                if (planList.getPlan().get(j).getPlanId().equals(String.valueOf(deepLinkPlanId))) {
                                    index = j;
                                    break;
                                }
                            }
                            //this load returned plan list
                            loadPlanData();

                            //this will display the deep linked plan if found
                            if (index != -1) {
                                //we have a match for deep link
                                displayPlanPurchaseScreen(planList.getPlan().get(index));
                            } else {
                                finish();
                            }

                        } else {

                            boolean matchFound = false;
                            if (isDeepLinkPlanType) {

                                // Enroll only promotes a recurring plan, matching loadPlanData's
                                // recurring-only filter for that type. Other types take the first
                                // plan of the category.
                                if (purchaseType.equals("PurchaseEnrollReUp")) {

                                    for (int j = 0; j < planList.getPlan().size(); j++) {
                                        if ((planList.getPlan().get(j).getPlanType().equals(String.valueOf(deepLinkPlanType)))
                                                && planList.getPlan().get(j).getPlanRecurring()) {

                                            // Moving the plan to index 0 makes its type the first
                                            // category built, unless the SELNONIA sort reorders
                                            // it. That ordering is why expandGroup(0) below opens
                                            // it.
                                            Plan planTobeMoved = planList.getPlan().get(j);
                                            planList.getPlan().remove(j);
                                            planList.getPlan().add(0, planTobeMoved);
                                            matchFound = true;
                                            break;

                                        }
                                    }

                                } else {

                                    for (int j = 0; j < planList.getPlan().size(); j++) {
                                        if (planList.getPlan().get(j).getPlanType().equals(String.valueOf(deepLinkPlanType))) {

                                            Plan planTobeMoved = planList.getPlan().get(j);
                                            planList.getPlan().remove(j);
                                            planList.getPlan().add(0, planTobeMoved);
                                            matchFound = true;
                                            break;

                                        }
                                    }

                                }

                            } else {

                                //make sure the current used servicePlanID is the very first on lists
                                for (int j = 0; j < planList.getPlan().size(); j++) {
                                    // Matched as a string, so a currentServicePlanId of -1 or 0
                                    // only matches a plan with that literal id.
                                    if (planList.getPlan().get(j).getPlanId().equals(String.valueOf(currentServicePlanId))) {
                                        Plan planTobeMoved = planList.getPlan().get(j);
                                        planList.getPlan().remove(j);
                                        planList.getPlan().add(0, planTobeMoved);
                                        matchFound = true;
                                        break;
                                    }
                                }
                            }

                            // Groups expand in this order of precedence. No categories shows error
                            // 90130 with the server's description. A single category is expanded.
                            // A saved group position is restored. Otherwise group 0 is expanded
                            // only if a plan was promoted, which puts its category first unless
                            // the SELNONIA sort moves it.
                            loadPlanData();
                            //Remember the expanded childs.
                            if (planCategoryNames.size() == 0) {
                                GenericErrorDialogFragment alertDialog = new GenericErrorDialogFragment(90130,
                                        responsePlanList.getCommon().getResponseDescription(), getResources().getString(R.string.ok), null);
                                alertDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(alertDialog, "Plans Not Available");
                            } else if (planCategoryNames.size() == 1) {
                                plansListView.expandGroup(0);
                            } else if (selectedGroupPosition != -1) {
                                plansListView.expandGroup(selectedGroupPosition);
                            } else {
                                if (matchFound) {

                                    //expand the very first category selected
                                    plansListView.expandGroup(0);
                                }
                            }

                        }

                    } else {
                        // The cached reply is evicted before the code is read. A non-numeric
                        // response code makes parseInt throw, which is handled by the catch below
                        // with code 90014.
                        MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                        int responseCode = Integer
                                .parseInt(responsePlanList.getCommon()
                                        .getResponseCode());
                        switch (responseCode) {

                            case 10100: {
                                GenericErrorDialogFragment ErrorDialog = new GenericErrorDialogFragment(
                                        responseCode, responsePlanList.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                ErrorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(ErrorDialog, "Error on Response");
                                // Code 10100 shows the same dialog as the other codes and also
                                // marks the device list as invalid in CommonUIGlobalValues.
                                CommonUIGlobalValues.setDeviceListValid(false);
                                break;
                            }
                            case 11400: {
                                GenericErrorDialogFragment ErrorDialog = new GenericErrorDialogFragment(
                                        responseCode, responsePlanList.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                ErrorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(ErrorDialog, "Error on Response");
                                break;
                            }
                            default: {
                                GenericErrorDialogFragment ErrorDialog = new GenericErrorDialogFragment(
                                        responseCode, responsePlanList.getCommon().getResponseDescription(),
                                        getResources().getString(R.string.ok), null);
                                ErrorDialog.setCustomDialogFragmentListener(errorListener);
                                genericErrorDialogCommit(ErrorDialog, "Error on Response");
                                break;
                            }

                        }

                    }
                } catch (Exception e) {
                    // Any exception raised while parsing, validating, loading or expanding ends
                    // here. The cache entry is evicted and error 90014 is shown.
                    MyApplication.getInstance().getSpiceManager().removeDataFromCache(String.class, cacheKey);
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    GenericErrorDialogFragment genericErrorDialogFragment = new GenericErrorDialogFragment(
                            90014, null, getResources().getString(R.string.ok), null);
                    genericErrorDialogFragment.setCustomDialogFragmentListener(errorListener);
                    genericErrorDialogCommit(genericErrorDialogFragment, "Invalid Response");

                    MyAccountCrashlytics.setString(this.getClass().toString(), e.toString());
                    // The raw response is passed through AESHelper.encrypt before it is logged to
                    // crash reporting alongside the exception.
                    String Enresult = AESHelper.encrypt(result);
                    MyAccountCrashlytics.log(Enresult);
                    MyAccountCrashlytics.logException(e);

                }
            }
        }
    }

    /*Selecting Error Dialog, returning to the right screen*/
    private final CustomDialogFragmentListener errorListener = new CustomDialogFragmentListener() {
        // The positive button only dismisses the dialog and leaves the user on this screen.
        @Override
        public void onDialogRightPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialog) {
            // The negative button sets result code 22 in return-result mode, or otherwise opens
            // HomeActivity with CLEAR_TOP. Neither branch calls finish here.
            if (isReturnResult) {
                setResult(22, null);
            } else {
                Intent homeIntent = new Intent(context, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        }
    };

    /**
     * A non-static inner class used as a map key by identity. categoryName holds the raw plan type
     * used for matching and sorting, and categoryFriendlyName holds the text the brand map may
     * replace.
     */
    public class PlanCategoryHeader {

        private String categoryName;
        private String categoryFriendlyName;

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryFriendlyName(String categoryFriendlyName) {
            this.categoryFriendlyName = categoryFriendlyName;
        }

        public String getCategoryFriendlyName() {
            return categoryFriendlyName;
        }
    }
}
