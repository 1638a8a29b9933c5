/*
 * Renders one page of the home screen's device pager for either a standalone line or a device
 * group, and sends the user's taps on it to other screens or to the hosting HomeActivity.
 * newInstance packs the group-or-device holder, an optional usage balance and the account's device
 * count into arguments. onViewCreated unpacks them, fills the header, plan, usage and message
 * panels, and wires buttons whose visibility depends on isActionsAllowed, isReserveActionAllowed
 * and isDeleteActionAllowed. The icon button opens a PopupWindow: devicePopUpWindow for one line,
 * or groupDevicePopUpWindow, which builds groupOrDevice1 and then calls getSortedGroupDeviceList
 * to feed an expandable list. Edits, removals and favorite changes go through confirmation dialogs
 * whose listeners cast the host to HomeActivity and then call refreshGroupDevicePager.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.GroupDeviceList;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.AutoReUpManageActivity;
import com.selnonia.generic.myaccountcommonui.activity.DataManagerActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity;
import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneProgramEnrolledActivity;
import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneProgramSelectionActivity;
import com.selnonia.generic.myaccountcommonui.activity.PurchaseFlowControlActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpPlansListActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithPinActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithStashActivity;
import com.selnonia.generic.myaccountcommonui.activity.TicketsHistoryActivity;
import com.selnonia.generic.myaccountcommonui.activity.TransactionActivity;
import com.selnonia.generic.myaccountcommonui.activity.UpgradePlansActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.ActivateDeviceActivity;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceTypeActivity;
import com.selnonia.generic.myaccountcommonui.adapter.GroupDevicePopUpAdapter;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.DeviceFlashMessage;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountuilibrary.CommonUILibUtilities;
import com.selnonia.generic.myaccountuilibrary.LocalNotification.LocalNotificationUtil;
import com.selnonia.generic.myaccountuilibrary.app.BalanceInquiryRetryService;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.EditTextCustomFont;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;
import com.selnonia.generic.myaccountuilibrary.widget.MyAccountWidget;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lifecycle order matters. newInstance supplies the arguments, onCreateView keeps the container,
 * and onViewCreated reads the arguments and sets context before any click handler, popup or
 * deep-link method can use these fields. Many fields are filled only while a popup is open and are
 * read later by a dialog listener, so they carry state from a tap to its confirmation.
 */
public class GroupDeviceFragment extends Fragment {
    /**
     * Parent passed to onCreateView. Both popup methods inflate their layouts against it with
     * attachToRoot false, so layout parameters resolve from the parent without adding the popup
     * view to this page.
     */
    private ViewGroup container;
    /**
     * Device taken from the holder in the arguments. Header text, usage layout, action gating and
     * every launch extra come from it. The flash continue button and the nickname dialog change it
     * in place.
     */
    private Device masterDevice;
    /**
     * Kept so onDestroyView can close whichever one is still visible. editSimMdnDialogFragment is
     * reused for both the device and the group nickname dialogs, and deleteDialogFragment for both
     * single and group removal, so each field holds only the most recent dialog.
     */
    private CustomDialogFragment favoriteDialogFragment, deleteDialogFragment, editSimMdnDialogFragment;
    /**
     * Cached balance from the arguments. It may be null, in which case updateDeviceUsages is
     * skipped and the usage fields keep whatever the layout setup left.
     */
    private CommonUIUtilities.UsageBalance usageBalance;
    /**
     * Holder unpacked from the arguments. For a group it also supplies the member list and the
     * group record used by the group popup and the group nickname dialog.
     */
    private GroupDeviceList.GroupOrDevice groupOrDevice;
    //The following are used for the popup window
    private PopupWindow mDropdown;
    /**
     * Host activity, assigned in onViewCreated. It is null before that, so nothing that uses it
     * may run earlier.
     */
    private Context context;
    /**
     * Row list for the group popup, rebuilt on each groupDevicePopUpWindow call.
     * getSortedGroupDeviceList and the list listeners index into it by group position, so it must
     * be filled before they run.
     */
    private GroupDeviceList.GroupOrDevice groupOrDevice1;
    private final String SIMPLETAG = this.getClass().getSimpleName();
    private TextView deviceGroupNameTextView, deviceNickNameTextView;
    //The following is for the delete device request in home activity
    private String deleteGroupDeviceESN, deleteGroupDeviceMIN;
    /**
     * Target of a member rename, captured on the child click before the popup is dismissed and
     * read when the nickname dialog is confirmed.
     */
    private String updateNicknameGroupDeviceESN, updateNicknameGroupDeviceMIN, deleteGroupId;
    /**
     * Card panels that are switched together between the normal card and a message-only card by
     * the flash logic and initializeSpecialMessage.
     */
    private LinearLayout devicePlanLayout, deviceUsageLayout, deviceMessageLayout, deviceActionsLayout, activateDeviceActive,
                            deviceOTAPendingMessageLayout;
    private View deviceFillerLayout;
    private ImageButton deviceIcontMenuButton;
    /**
     * The value -1 means no selection or no expanded row. selectedGroupPosition is the popup row
     * whose child was last clicked; the collapse listener resets it; editNickNameDialogListener
     * uses it to rename the local row. lastExpandedPosition drives the one-open-row rule.
     */
    private int selectedGroupPosition, selectedChildPosition, lastExpandedPosition;
    /**
     * Rows expanded automatically when the group popup opens. The first user expansion collapses
     * them all and sets this to null, so that collapse happens only once per popup.
     */
    private ArrayList<Integer> initialExpandedPositions;
    /**
     * Shortened group name shown in the header. It stays empty for a standalone device, and the
     * launch handlers use that emptiness to choose between it and the device nickname for the
     * Nickname extra.
     */
    private String truncatedGroupName = "";
    /**
     * Number of devices on the whole account. It is passed to isDeleteActionAllowed so that the
     * account's last device is never offered for removal.
     */
    private int totalNumDevices;
    private CustomDialogFragment otaSentFragment;

    private boolean removefromAcccount;
    /**
     * Result of setUpDeviceUsageLayout. It is passed back into updateDeviceUsages so the values
     * fill the same layout variant that was set up.
     */
    private boolean twoLineDescriptions;

    private LinearLayout dataUsageLayout, upgradePointsLayout1, upgradePointsLayout2, usageColumn1, usageColumn2, usageColumn3,
                          textUsageLayout1, textUsageLayout2, minuteUsageLayout1, minuteUsageLayout2;
    private LayoutInflater mInflater;
    private String parentClass;
    private Button activate_Device;

    /**
     * Arguments set here are kept by the platform when it recreates the fragment, so the holder,
     * balance and device count are read back from them in onViewCreated rather than held in
     * constructor fields. A null usageBalance is allowed.
     */
    public static GroupDeviceFragment newInstance(GroupDeviceList.GroupOrDevice groupOrDevice, int totalNumDevices,
                                                  CommonUIUtilities.UsageBalance usageBalance) {
        GroupDeviceFragment f = new GroupDeviceFragment();

        Bundle b = new Bundle();
        b.putParcelable("groupordevice", groupOrDevice);
        b.putParcelable("usagebalance", usageBalance);
        b.putInt("totalnumdevices", totalNumDevices);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for inflating popup layouts later. The page view is returned unattached because the
        // fragment manager adds it to the container itself.
        this.container = container;
        View layout = inflater.inflate(R.layout.fragment_group_device, container, false);
        return layout;

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity serves as the context for intents, resources, services and popups in
        // the handlers below.
        context = getActivity();

        Bundle b = getArguments();

        // The holder must carry a master device. Every later step dereferences masterDevice
        // without a null check.
        groupOrDevice = b.getParcelable("groupordevice");
        masterDevice = groupOrDevice.getMasterDevice();
        usageBalance = b.getParcelable("usagebalance");
        totalNumDevices = b.getInt("totalnumdevices");

        // A group reports one status shared by all its members. A grouped card therefore uses the
        // group's status for plan text, activation, usage layout, launch extras and action gating,
        // while a standalone card uses its own device status.
        String deviceGroupStatus;
        if (masterDevice.isInGroup()) {
            deviceGroupStatus = masterDevice.getGroup().getGroupStatus();
        } else {
            deviceGroupStatus = masterDevice.getDeviceStatus();
        }

        //Set the device type background image
        CommonUIUtilities.setDeviceTypeIcon(view, masterDevice.getDeviceType(), masterDevice.isInGroup(), groupOrDevice);

        deviceGroupNameTextView = (TextView) view.findViewById(R.id.sim_group_name_text);
        deviceNickNameTextView = (TextView) view.findViewById(R.id.sim_nickname_text);

        // A grouped card shows the shortened group name and hides the nickname. A standalone card
        // shows its nickname, the MDN or ESN line, and possibly a lease label.
        if (masterDevice.isInGroup()) {
            deviceGroupNameTextView.setVisibility(View.VISIBLE);
            deviceNickNameTextView.setVisibility(View.GONE);

            // Example: a 25-character group name is cut to its first 19 characters followed by
            // "..", 21 characters in all. A name of exactly 20 characters is cut too. The result
            // is reused as the Nickname extra for group launches.
            truncatedGroupName = masterDevice.getGroup().getGroupName();
            if (truncatedGroupName.length() >= 20) {
                truncatedGroupName = truncatedGroupName.substring(0, 20 - 1) + "..";
            }
            deviceGroupNameTextView.setText(truncatedGroupName);
        } else {
            deviceNickNameTextView.setText(masterDevice.getDeviceNickName());
            deviceNickNameTextView.setVisibility(View.VISIBLE);

            TextView simMdnTextView = (TextView) view.findViewById(R.id.mdn_text);
            simMdnTextView.setVisibility(View.VISIBLE);
            // A 10-digit MIN such as 1234567890 is shown as (123) 456-7890. A MIN of any other
            // length, or a device of type BYOT, shows the ESN instead.
            String mdn = masterDevice.getDeviceMin();
            if (mdn.length() == 10 && !masterDevice.getDeviceType().equals("BYOT")) {
                mdn = "(" + mdn.substring(0, 3) + ") " + mdn.substring(3, 6) + "-" + mdn.substring(6);
                simMdnTextView.setText(mdn);
            } else {
                simMdnTextView.setText(masterDevice.getDeviceEsn());
            }

            TextView leaseTextView = (TextView) view.findViewById(R.id.lease_text);
            // The lease label appears only when a lease code exists and is not one of the three
            // excluded codes. It starts blank and is then filled by whichever of the four listed
            // codes matches, so a code outside all seven leaves the label visible but empty.
            if (masterDevice.getLeaseStatus() != null && !masterDevice.getLeaseStatus().equals("1000")
                    && !masterDevice.getLeaseStatus().equals("1003")
                    && !masterDevice.getLeaseStatus().equals("1004")) {
                leaseTextView.setVisibility(View.VISIBLE);
                leaseTextView.setText("");
                if (masterDevice.getLeaseStatus().equals("1001")) {
                    leaseTextView.setText(R.string.lease_status_current);
                }
                if (masterDevice.getLeaseStatus().equals("1002")) {
                    leaseTextView.setText(R.string.lease_status_current_r);
                }
                if (masterDevice.getLeaseStatus().equals("1006")) {
                    leaseTextView.setText(R.string.lease_status_return);
                }
                if (masterDevice.getLeaseStatus().equals("1005")) {
                    leaseTextView.setText(R.string.lease_status_review);
                }

            }
        }

        // The icon button opens the group menu or the device menu, depending on the card type and
        // the flash state.
        deviceIcontMenuButton = (ImageButton) view.findViewById(R.id.device_icon_button);
        deviceIcontMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A group card always opens the group menu. A standalone card opens its menu when
                // there is no flash, when the flash is hot, or once a non-hot flash has been
                // continued. A non-hot flash still waiting for its continue button gets no menu.
                if (masterDevice.isInGroup()) {
                    groupDevicePopUpWindow();
                } else if (masterDevice.getDeviceFlashMessage() == null) {
                    devicePopUpWindow();
                } else if (masterDevice.getDeviceFlashMessage().getFlashHot()) {
                    devicePopUpWindow();
                } else if (masterDevice.getDeviceFlashMessage().getFlashContinued()) {
                    devicePopUpWindow();
                }
            }
        });

        // These five panels, together with the OTA pending panel, are switched between the normal
        // card body and a message card by the flash block below and by initializeSpecialMessage.
        devicePlanLayout = (LinearLayout) view.findViewById(R.id.device_plan_info_id);
        deviceUsageLayout = (LinearLayout) view.findViewById(R.id.device_usage_id);
        deviceMessageLayout = (LinearLayout) view.findViewById(R.id.device_message);
        deviceOTAPendingMessageLayout = (LinearLayout) view.findViewById(R.id.device_ota_pending_message);
        deviceActionsLayout = (LinearLayout) view.findViewById(R.id.device_actions_id);
        deviceFillerLayout = (View) view.findViewById(R.id.device_filler_id);
        activateDeviceActive = (LinearLayout) view.findViewById(R.id.activate_device_active);

        //We have to show the special messages for the device (Group device layout doesn't use this)
        if (masterDevice.getDeviceFlashMessage() != null && masterDevice.getDeviceFlashMessage().getFlashText() != null
                && !masterDevice.isInGroup()) {

            // A flash that has not been continued replaces the card body with the flash text. A
            // hot flash stays that way; any other flash also shows a continue button. An already
            // continued flash, or no flash text, goes straight to the status checks in
            // initializeSpecialMessage.
            if (!masterDevice.getDeviceFlashMessage().getFlashContinued()) {
                devicePlanLayout.setVisibility(View.GONE);
                deviceUsageLayout.setVisibility(View.GONE);
                deviceMessageLayout.setVisibility(View.VISIBLE);
                deviceActionsLayout.setVisibility(View.GONE);
                deviceFillerLayout.setVisibility(View.GONE);

                TextView message = (TextView) view.findViewById(R.id.message_text);
                // The flash text is parsed as HTML, so its markup shows as styled text.
                message.setText(Html.fromHtml(masterDevice.getDeviceFlashMessage().getFlashText()));

                if (!masterDevice.getDeviceFlashMessage().getFlashHot()) {
                    Button flashContinueButton = (Button) view.findViewById(R.id.flash_continue_button);
                    flashContinueButton.setVisibility(View.VISIBLE);
                    flashContinueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting the flag on the device object lets the icon button open the
                            // device menu afterwards. initializeSpecialMessage runs after the
                            // panels are restored, so a special status message can still override
                            // them.
                            masterDevice.getDeviceFlashMessage().setFlashContinued(true);
                            devicePlanLayout.setVisibility(View.VISIBLE);
                            deviceUsageLayout.setVisibility(View.VISIBLE);
                            deviceFillerLayout.setVisibility(View.VISIBLE);
                            deviceMessageLayout.setVisibility(View.GONE);
                            deviceActionsLayout.setVisibility(View.VISIBLE);
                            initializeSpecialMessage(view);
                        }
                    });
                }
            } else {
                initializeSpecialMessage(view);
            }
        } else {
            initializeSpecialMessage(view);
        }

        // Plan text uses the effective status chosen above, so a grouped device shows group-level
        // plan wording.
        CommonUIUtilities.setPlanDescriptions(context, view, deviceGroupStatus, masterDevice.isInGroup(),
                GlobalLibraryValues.getBrand(), masterDevice.getServicePlanDescription(),
                masterDevice.getServicePlanDescription2(), masterDevice.getServicePlanDescription3(),
                masterDevice.getLastDayService());

        //Show activate device layout where the brand supports activation
        if ((deviceGroupStatus.equals("DEVICE_NEW") || !masterDevice.isReservedLine())
                && !deviceGroupStatus.equals("DEVICE_ACTIVE") && !masterDevice.isInGroup()) {
            // Activation is offered only on a standalone line whose status is not DEVICE_ACTIVE
            // and that is either DEVICE_NEW or not a reserved line, and only when the brand
            // constants enable activation. Example: a non-reserved DEVICE_PASTDUE line qualifies;
            // a reserved DEVICE_PASTDUE line does not.
            if (CommonUIGlobalValues.isActivation_brandconstants()) {
                activateDeviceActive.setVisibility(View.VISIBLE);
                Button activate_device = (Button) view.findViewById(R.id.activate_device);
                activate_device.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), ActivateDeviceActivity.class);
                        ActivationRequestDataHolder activationRequestDataHolder = new ActivationRequestDataHolder();
                        // The SIM serial is set only when the device has a SIM record, while the
                        // ESN is always set. The holder travels to ActivateDeviceActivity as the
                        // DATA_HOLDER extra.
                        if (masterDevice.getSim() != null) {
                            activationRequestDataHolder.setActivationSimCardSerialNumber(masterDevice.getSim().getIccid());
                        }
                        activationRequestDataHolder.setActivationElectronicSerialNumber(masterDevice.getDeviceEsn());

                        intent.putExtra("PARENT_CLASS", parentClass);
                        intent.putExtra("Calling_Activity", "Home_Activity");
                        intent.putExtra("IS_LAYOUT_REQUIRED", false);
                        intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                        startActivity(intent);
                    }
                });
            }
        }

        // Rewards data feeds the usage layout only for a standalone device that has it. Groups,
        // and devices without rewards, pass no benefits and zero points together with the
        // effective status.
        if (masterDevice.getAccountDetailsDeviceRewards() != null && !masterDevice.isInGroup()) {
            twoLineDescriptions = CommonUIUtilities.setUpDeviceUsageLayout(view, masterDevice.getDeviceType(),
                    masterDevice.getDeviceStatus(), GlobalLibraryValues.getBrand(),
                    masterDevice.getAccountDetailsDeviceRewards().getHasBenefits(), false,
                    masterDevice.getAccountDetailsDeviceRewards().getPointsAccrued(), masterDevice.getInquiryType());
        } else {
            twoLineDescriptions = CommonUIUtilities.setUpDeviceUsageLayout(view, masterDevice.getDeviceType(),
                    deviceGroupStatus, GlobalLibraryValues.getBrand(), false, false, 0.0, masterDevice.getInquiryType());
        }

        // Four usage buttons share usageButtonAction, which decides from the data query type what
        // a tap does. The data manager button opens its screen directly for this ESN.
        Button dataUsageButton = (Button) view.findViewById(R.id.data_usage_button);
        ImageButton dataManagerButton = (ImageButton) view.findViewById(R.id.data_manager_button);
        Button textUsageButton1 = (Button) view.findViewById(R.id.text_usage_button1);
        Button textUsageButton2 = (Button) view.findViewById(R.id.text_usage_button2);
        Button minuteUsageButton1 = (Button) view.findViewById(R.id.minute_usage_button1);
        Button minuteUsageButton2 = (Button) view.findViewById(R.id.minute_usage_button2);
        dataUsageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usageButtonAction();
            }
        });
        dataManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DataManagerActivity.class);
                intent.putExtra("Esn", masterDevice.getDeviceEsn());
                startActivity(intent);
            }
        });
        textUsageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usageButtonAction();
            }
        });
        textUsageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usageButtonAction();
            }
        });
        minuteUsageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usageButtonAction();
            }
        });
        minuteUsageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usageButtonAction();
            }
        });

        ImageButton balanceWarningButton1 = (ImageButton) view.findViewById(R.id.balance_warning_button1);
        ImageButton balanceWarningButton2 = (ImageButton) view.findViewById(R.id.balance_warning_button2);
        // Both warning buttons open the same balance warning page in the in-app web view, titled
        // with the data manager string. The parent class extra carries the host activity's class
        // name.
        balanceWarningButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("PARENT_CLASS", context.getClass().getName());
                intent.putExtra("Title", getResources().getString(R.string.data_manager));
                intent.putExtra("web view url", CommonUIGlobalValues.getBalanceWarningLink());
                intent.putExtra("WEBVIEW_ACTIONBAR", true);
                startActivity(intent);
            }
        });
        balanceWarningButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("PARENT_CLASS", context.getClass().getName());
                intent.putExtra("Title", getResources().getString(R.string.data_manager));
                intent.putExtra("web view url", CommonUIGlobalValues.getBalanceWarningLink());
                intent.putExtra("WEBVIEW_ACTIONBAR", true);
                startActivity(intent);
            }
        });

        // With no cached balance the usage fields keep their initial layout. A balance fetched
        // later reaches the page through parseBalanceResponse and a pager refresh.
        if (usageBalance != null) {
            CommonUIUtilities.updateDeviceUsages(context, view, usageBalance, masterDevice.getDeviceType(), false,
                                                 twoLineDescriptions, masterDevice.getInquiryType());
        }

        TextView simMdnUpgradePoints1 = (TextView) view.findViewById(R.id.promo_points_text1);
        TextView simMdnUpgradePoints2 = (TextView) view.findViewById(R.id.promo_points_text2);
        ImageButton upgradePointsButton1 = (ImageButton) view.findViewById(R.id.rewards_button1);
        ImageButton upgradePointsButton2 = (ImageButton) view.findViewById(R.id.rewards_button2);
        if (masterDevice.getAccountDetailsDeviceRewards() != null) {
            // The pattern "#.#" keeps at most one decimal digit and drops a trailing zero. For
            // example 12.34 shows as 12.3 and 5.0 shows as 5.
            DecimalFormat df = new DecimalFormat("#.#");
            simMdnUpgradePoints1.setText(df.format(masterDevice.getAccountDetailsDeviceRewards().getPointsAccrued()));
            simMdnUpgradePoints2.setText(df.format(masterDevice.getAccountDetailsDeviceRewards().getPointsAccrued()));

            // Raw point values go to UpgradePlansActivity as strings in a nested bundle. The
            // bundle is final so both anonymous listeners can share it.
            final Bundle bundle = new Bundle();
            bundle.putString("pointsAccrued", String.valueOf(masterDevice.getAccountDetailsDeviceRewards().getPointsAccrued()));
            bundle.putString("totalPoints", String.valueOf(masterDevice.getAccountDetailsDeviceRewards().getTotalPoints()));
            bundle.putBoolean("hasBenefits", masterDevice.getAccountDetailsDeviceRewards().getHasBenefits());
            upgradePointsButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a session the tap opens the login popup instead, and the upgrade
                    // screen opens only when the user is logged in.
                    if (GlobalOauthValues.isLoggedIn()) {
                        Intent intent = new Intent(context, UpgradePlansActivity.class);
                        intent.putExtra("Min", masterDevice.getDeviceMin());
                        intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                        intent.putExtra("DeviceRewards", bundle);
                        startActivity(intent);
                    } else {
                        initiateLogin();
                    }
                }
            });
            upgradePointsButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        Intent intent = new Intent(context, UpgradePlansActivity.class);
                        intent.putExtra("Min", masterDevice.getDeviceMin());
                        intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                        intent.putExtra("DeviceRewards", bundle);
                        startActivity(intent);
                    } else {
                        initiateLogin();
                    }
                }
            });
        }

        // The buy button starts a card purchase for this line, or for the whole group on a grouped
        // card.
        ImageButton addAirtimeCC = (ImageButton) view.findViewById(R.id.buy_airtime_button);
        // Final copy of the effective status so the anonymous listeners below can capture it and
        // pass it as Device_Group_Status.
        final String groupStatus = deviceGroupStatus;
        addAirtimeCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdded guards against taps that arrive after the fragment has left its
                // activity, when getActivity would give no activity to build the intent from.
                if (isAdded()) {
                    Intent intent;
                    // When the global perform-order switch is on, a redemption data holder with
                    // billing account, account id, PIN, purchase type and ESN drives
                    // PurchaseFlowControlActivity. Otherwise the plan list opens with the purchase
                    // type and ESN as plain extras. The extras after this branch go on either
                    // intent.
                    if (GlobalLibraryValues.isPerformOrder()) {
                        intent = new Intent(getActivity().getApplicationContext(), PurchaseFlowControlActivity.class);
                        RedemptionRequestDataHolder redemptionRequestDataHolder = new RedemptionRequestDataHolder();
                        redemptionRequestDataHolder.setBillingAccountId(CommonUIGlobalValues.getWfmBillingAccountId());
                        redemptionRequestDataHolder.setIndividualAccountId(GlobalOauthValues.getAccountId());
                        redemptionRequestDataHolder.setCustomerAccountPin(masterDevice.getSecurityPin());
                        redemptionRequestDataHolder.setPurchaseType("PurchaseReUpCC");
                        redemptionRequestDataHolder.setProductSerialNumber(masterDevice.getDeviceEsn());
                        intent.putExtra("DATA_HOLDER", redemptionRequestDataHolder);
                    } else {
                        intent = new Intent(getActivity().getApplicationContext(), ReUpPlansListActivity.class);
                        intent.putExtra("PurchaseType", "PurchaseReUpCC");
                        intent.putExtra("Esn", masterDevice.getDeviceEsn());
                    }
                    String className = getActivity().getClass().getName();
                    intent.putExtra("PARENT_CLASS", className);
                    if (truncatedGroupName.isEmpty()) {
                        intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                    } else {
                        intent.putExtra("Nickname", truncatedGroupName);
                    }
                    intent.putExtra("Calling_Activity", "Home_Activity");
                    intent.putExtra("Device_Group_Status", groupStatus);
                    intent.putExtra("Device_Type", masterDevice.getDeviceType());
                    intent.putExtra("Auto_Refill", masterDevice.getAutoRefill());
                    intent.putExtra("Service_Plan_ID", masterDevice.getServicePlanId());
                    intent.putExtra("Min", masterDevice.getDeviceMin());
                    intent.putExtra("IS_GROUP_PURCHASE", masterDevice.isInGroup());
                    intent.putExtra("IS_INDIVIDUAL_PURCHASE", false);
                    // Group purchases also carry the group's line count. IS_GROUP_PURCHASE follows
                    // the card type, while IS_INDIVIDUAL_PURCHASE is false here.
                    if (masterDevice.isInGroup()) {
                        intent.putExtra("NUMBER_OF_GROUP_LINES_USED", masterDevice.getGroup().getNumberOfLines());
                    }
                    startActivity(intent);
                }
            }
        });

        ImageButton addAirtimePin = (ImageButton) view.findViewById(R.id.add_airtime_button);
        addAirtimePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // Opens PIN top-up with the same nickname rule and device ids as the buy
                    // button. This handler checks only isAdded, not the login state.
                    Intent intent = new Intent(getActivity().getApplicationContext(), ReUpWithPinActivity.class);
                    String className = getActivity().getClass().getName();
                    intent.putExtra("PARENT_CLASS", className);
                    if (truncatedGroupName.isEmpty()) {
                        intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                    } else {
                        intent.putExtra("Nickname", truncatedGroupName);
                    }
                    intent.putExtra("Calling_Activity", "Home_Activity");
                    intent.putExtra("Device_Group_Status", groupStatus);
                    intent.putExtra("Device_Type", masterDevice.getDeviceType());
                    intent.putExtra("Service_Plan_ID", masterDevice.getServicePlanId());
                    intent.putExtra("Min", masterDevice.getDeviceMin());
                    intent.putExtra("Esn", masterDevice.getDeviceEsn());
                    startActivity(intent);
                }
            }
        });

        // The reserve button opens the stash screen for this line, after a login check and a
        // reserve count check.
        ImageButton manageReserveButton = (ImageButton) view.findViewById(R.id.manage_reserve_button);
        //Hide the manage reserve button for Selnonia
        if (GlobalLibraryValues.getBrand().equals("SELNONIA")) {
            manageReserveButton.setVisibility(View.GONE);
        }
        manageReserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        // With a reserve count of zero the user gets the generic error dialog for
                        // code 90025 instead of the reserve screen.
                        if (masterDevice.getReserveCount() == 0) {
                            GenericErrorDialogFragment requestFailed = new GenericErrorDialogFragment(
                                  90025, null, null, getResources().getString(R.string.ok));

                            requestFailed.setCustomDialogFragmentListener(doNothingListener);
                            requestFailed.show(getFragmentManager(), "Request Failed");
                        } else {
                            Intent intent = new Intent(getActivity().getApplicationContext(), ReUpWithStashActivity.class);
                            String className = getActivity().getClass().getName();
                            intent.putExtra("PARENT_CLASS", className);
                            intent.putExtra("Device_Group_Status", groupStatus);
                            if (truncatedGroupName.isEmpty()) {
                                intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                            } else {
                                intent.putExtra("Nickname", truncatedGroupName);
                            }
                            intent.putExtra("Min", masterDevice.getDeviceMin());
                            intent.putExtra("Esn", masterDevice.getDeviceEsn());
                            startActivity(intent);
                        }
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        final ImageButton autoEnrollManageButton = (ImageButton) view.findViewById(R.id.auto_enroll_manage_button);
        // The icon shows whether the line is already on auto-refill, and the same flag chooses the
        // target screen below.
        if (masterDevice.getAutoRefill()) {
            autoEnrollManageButton.setImageResource(R.drawable.button_manage);
        } else {
            autoEnrollManageButton.setImageResource(R.drawable.button_enroll);
        }
        autoEnrollManageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        Intent intent;

                        // A device already on auto-refill goes to the manage screen with purchase
                        // type PurchaseManageReUp. Any other device goes to the plan list to
                        // enroll with PurchaseEnrollReUp. Both intents carry the same identity and
                        // group extras, plus a screen title.
                        if (masterDevice.getAutoRefill()) {
                            intent = new Intent(getActivity().getApplicationContext(), AutoReUpManageActivity.class);
                            String className = getActivity().getClass().getName();
                            intent.putExtra("PARENT_CLASS", className);
                            if (truncatedGroupName.isEmpty()) {
                                intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                            } else {
                                intent.putExtra("Nickname", truncatedGroupName);
                            }
                            intent.putExtra("Device_Group_Status", groupStatus);
                            intent.putExtra("Device_Type", masterDevice.getDeviceType());
                            intent.putExtra("Auto_Refill", masterDevice.getAutoRefill());
                            intent.putExtra("PurchaseType", "PurchaseManageReUp");
                            intent.putExtra("Min", masterDevice.getDeviceMin());
                            intent.putExtra("Esn", masterDevice.getDeviceEsn());
                            intent.putExtra("Title", getResources().getString(R.string.autoreupmanage_activity_title));
                            intent.putExtra("IS_GROUP_PURCHASE", masterDevice.isInGroup());
                            intent.putExtra("IS_INDIVIDUAL_PURCHASE", false);
                            if (masterDevice.isInGroup()) {
                                intent.putExtra("NUMBER_OF_GROUP_LINES_USED", masterDevice.getGroup().getNumberOfLines());
                            }
                        } else {
                            intent = new Intent(getActivity().getApplicationContext(), ReUpPlansListActivity.class);
                            String className = getActivity().getClass().getName();
                            intent.putExtra("PARENT_CLASS", className);
                            if (truncatedGroupName.isEmpty()) {
                                intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                            } else {
                                intent.putExtra("Nickname", truncatedGroupName);
                            }
                            intent.putExtra("Calling_Activity", "Home_Activity");
                            intent.putExtra("Device_Group_Status", groupStatus);
                            intent.putExtra("Device_Type", masterDevice.getDeviceType());
                            intent.putExtra("Auto_Refill", masterDevice.getAutoRefill());
                            intent.putExtra("PurchaseType", "PurchaseEnrollReUp");
                            intent.putExtra("Min", masterDevice.getDeviceMin());
                            intent.putExtra("Esn", masterDevice.getDeviceEsn());
                            intent.putExtra("Title", getResources().getString(R.string.autoreupenroll_activity_title));
                            intent.putExtra("IS_GROUP_PURCHASE", masterDevice.isInGroup());
                            intent.putExtra("IS_INDIVIDUAL_PURCHASE", false);
                            if (masterDevice.isInGroup()) {
                                intent.putExtra("NUMBER_OF_GROUP_LINES_USED", masterDevice.getGroup().getNumberOfLines());
                            }
                        }
                        startActivity(intent);
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        final ImageButton favoriteButton = (ImageButton) view.findViewById(R.id.favorite_button);
        CommonUIGlobalValues.DeviceIds favoriteDevice = CommonUIGlobalValues.getFavoriteDevice();
        // The star is on when the stored favorite has this ESN, or when both this card and the
        // favorite belong to the same group. A favorite with no ESN means none is set, so the star
        // is off.
        if (favoriteDevice.getDeviceEsn() == null) {
            favoriteButton.setImageResource(R.drawable.icon_favorite_off);
        } else if (favoriteDevice.getDeviceEsn().equals(masterDevice.getDeviceEsn()) || (masterDevice.isInGroup()
                   && favoriteDevice.isInGroup() && masterDevice.getGroup().getGroupId().equals(favoriteDevice.getDeviceGroupId()))) {
            favoriteButton.setImageResource(R.drawable.icon_favorite_on);
        } else {
            favoriteButton.setImageResource(R.drawable.icon_favorite_off);
        }
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favoriting needs a session. Without one the tap opens the login popup.
                if (GlobalOauthValues.isLoggedIn()) {
                    favoriteButtonAction();
                } else {
                    initiateLogin();
                }
            }
        });

        // The star is made visible first and then hidden again below if actions are not allowed.
        // INVISIBLE keeps the button's space, so the action row does not shift.
        favoriteButton.setVisibility(View.VISIBLE);

        // One gating call hides favorite and both airtime buttons together. Example: a
        // DEVICE_PASTDUE line that is not reserved, or a standalone line with a hot flash, loses
        // all three.
        if (!isActionsAllowed(deviceGroupStatus, masterDevice.isInGroup(), masterDevice.isReservedLine(),
                              masterDevice.getDeviceFlashMessage())) {
            favoriteButton.setVisibility(View.INVISIBLE);
            addAirtimeCC.setVisibility(View.INVISIBLE);
            addAirtimePin.setVisibility(View.INVISIBLE);
        }

        // Enroll/manage and reserve have their own rules. Reserve survives only for active
        // statuses, so a past-due reserved line keeps airtime but loses reserve.
        if (!CommonUIUtilities.isEnrollManageActionAllowed(deviceGroupStatus)) {
            autoEnrollManageButton.setVisibility(View.INVISIBLE);
        }
        if (!isReserveActionAllowed(deviceGroupStatus)) {
            manageReserveButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Overrides the card body with a status message for a standalone device that is OTA pending,
     * activation in progress, carrier pending through its group record, stolen or in risk
     * assessment, and for a group whose status is carrier pending. Any other status leaves the
     * panels as they are. It is called from onViewCreated and from the flash continue button.
     */
    public void initializeSpecialMessage(final View view) {
        //Devices here are for the pager, groupORdevices are used for the group expandable listview
        if (!masterDevice.isInGroup()) {
            // OTA pending uses its own panel with a resolve button instead of the shared message
            // panel.
            if (masterDevice.getDeviceStatus().equals("DEVICE_OTA_PENDING")) {
                devicePlanLayout.setVisibility(View.GONE);
                deviceUsageLayout.setVisibility(View.GONE);
                deviceOTAPendingMessageLayout.setVisibility(View.VISIBLE);
                deviceActionsLayout.setVisibility(View.GONE);
                deviceFillerLayout.setVisibility(View.GONE);

                Button otaResolveButton = (Button) view.findViewById(R.id.ota_resolve_button);
                otaResolveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HomeActivity) getActivity()).performOTAPendingRequest(masterDevice.getDeviceMin(), masterDevice.getDeviceEsn());

                        // The host must be a HomeActivity, which sends the OTA request. The
                        // confirmation dialog opens right away without waiting for a result. It is
                        // stored in otaSentFragment so onDestroyView can close it.
                        otaSentFragment = new CustomDialogFragment();
                        otaSentFragment.setCustomDialogFields(getResources().getString(R.string.ota_pending_sent_title),
                                    getResources().getString(R.string.ota_pending_sent_1),
                                    getResources().getString(R.string.ota_pending_sent_2),
                                    true, null, null, null, null, null, false, null, null, null,
                                    getResources().getString(R.string.ok), null, null, null);

                        otaSentFragment.setCustomDialogFragmentListener(doNothingListener);
                        otaSentFragment.show(getFragmentManager(), null);
                    }
                });
            } else if (masterDevice.getDeviceStatus().equals("DEVICE_ACTIVATION_PROGRESS")
                       || (masterDevice.getGroup() != null && masterDevice.getGroup().getGroupStatus().equals(
                          "GROUP_CARRIER_PENDING"))) {
                // Activation in progress and carrier pending share one message naming the customer
                // service number.
                devicePlanLayout.setVisibility(View.GONE);
                deviceUsageLayout.setVisibility(View.GONE);
                deviceMessageLayout.setVisibility(View.VISIBLE);
                deviceActionsLayout.setVisibility(View.GONE);
                deviceFillerLayout.setVisibility(View.GONE);

                TextView message = (TextView) view.findViewById(R.id.message_text);
                // The auto-link mask is set before the text because it affects text set
                // afterwards. This makes the customer service number in the message tappable.
                message.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                message.setText(String.format(getResources().getString(R.string.home_message),
                                              CommonUIGlobalValues.getCustomerServicePhoneNumber()));
            } else if (masterDevice.getDeviceStatus().equals("DEVICE_STOLEN")) {
                // A stolen device gets its own message with the same service number, and its
                // actions panel is hidden.
                devicePlanLayout.setVisibility(View.GONE);
                deviceUsageLayout.setVisibility(View.GONE);
                deviceMessageLayout.setVisibility(View.VISIBLE);
                deviceActionsLayout.setVisibility(View.GONE);
                deviceFillerLayout.setVisibility(View.GONE);

                TextView message = (TextView) view.findViewById(R.id.message_text);
                message.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                message.setText(String.format(getResources().getString(R.string.stolen_message),
                                              CommonUIGlobalValues.getCustomerServicePhoneNumber()));
            }else if (masterDevice.getDeviceStatus().equals("DEVICE_RISK ASSESMENT")) {
                // The status string compared here contains a space and is matched exactly as
                // written; the same literal is used in the group popup checks.
                devicePlanLayout.setVisibility(View.GONE);
                deviceUsageLayout.setVisibility(View.GONE);
                deviceMessageLayout.setVisibility(View.VISIBLE);
                deviceActionsLayout.setVisibility(View.GONE);
                deviceFillerLayout.setVisibility(View.GONE);

                TextView message = (TextView) view.findViewById(R.id.message_text);
                message.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                message.setText(String.format(getResources().getString(R.string.risk_assessment),
                                              CommonUIGlobalValues.getCustomerServicePhoneNumber()));
            }
        } else {//The whole group is pending carrier
            // A group card shows a message only when the whole group is carrier pending; member
            // statuses are handled inside the group popup instead.
            if (masterDevice.getGroup().getGroupStatus().equals("GROUP_CARRIER_PENDING")) {
                devicePlanLayout.setVisibility(View.GONE);
                deviceUsageLayout.setVisibility(View.GONE);
                deviceMessageLayout.setVisibility(View.VISIBLE);
                deviceActionsLayout.setVisibility(View.GONE);
                deviceFillerLayout.setVisibility(View.GONE);

                TextView message = (TextView) view.findViewById(R.id.message_text);
                message.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                message.setText(String.format(getResources().getString(R.string.home_message),
                                              CommonUIGlobalValues.getCustomerServicePhoneNumber()));
            }
        }
    }

    /**
     * Deep-link entry for the data manager. Gating uses the device's own status with isGroup
     * false, so a hot flash blocks it and a group status is not consulted. Only data query type 3
     * opens DataManagerActivity; other types do nothing.
     */
    public void dataManagerDeepLink() {
        if (isActionsAllowed(masterDevice.getDeviceStatus(), false, masterDevice.isReservedLine(),
                             masterDevice.getDeviceFlashMessage())) {
            int queryType = CommonUILibUtilities.dataQueryType(masterDevice.getDeviceType(), GlobalLibraryValues.getBrand(),
                                                               masterDevice.getInquiryType());
            switch (queryType) {
            case 3:
                Intent intent = new Intent(context, DataManagerActivity.class);
                intent.putExtra("Esn", masterDevice.getDeviceEsn());
                startActivity(intent);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Deep-link entry for PIN top-up. It recomputes the effective status as onViewCreated does and
     * opens ReUpWithPinActivity with the add-airtime button's extras, but only if isActionsAllowed
     * passes; otherwise the link is ignored.
     */
    public void addAirtimeDeepLink() {
        String homeDeviceGroupStatus;
        if (masterDevice.isInGroup()) {
            homeDeviceGroupStatus = masterDevice.getGroup().getGroupStatus();
        } else {
            homeDeviceGroupStatus = masterDevice.getDeviceStatus();
        }
        if (isActionsAllowed(homeDeviceGroupStatus, masterDevice.isInGroup(), masterDevice.isReservedLine(),
                             masterDevice.getDeviceFlashMessage())) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ReUpWithPinActivity.class);
            String className = getActivity().getClass().getName();
            intent.putExtra("PARENT_CLASS", className);
            if (truncatedGroupName.isEmpty()) {
                intent.putExtra("Nickname", masterDevice.getDeviceNickName());
            } else {
                intent.putExtra("Nickname", truncatedGroupName);
            }
            intent.putExtra("Calling_Activity", "Home_Activity");
            intent.putExtra("Device_Group_Status", homeDeviceGroupStatus);
            intent.putExtra("Device_Type", masterDevice.getDeviceType());
            intent.putExtra("Service_Plan_ID", masterDevice.getServicePlanId());
            intent.putExtra("Min", masterDevice.getDeviceMin());
            intent.putExtra("Esn", masterDevice.getDeviceEsn());
            startActivity(intent);
        }
    }

    /**
     * Deep-link purchase. It mirrors the buy button's plan-list path under the same gating and
     * always uses ReUpPlansListActivity, whatever the perform-order switch says. The link's plan
     * id and category are passed on as extras.
     */
    public void purchaseDeepLink(String deepLinkPlanType, String deepLinkPlanId) {
        String homeDeviceGroupStatus;
        if (masterDevice.isInGroup()) {
            homeDeviceGroupStatus = masterDevice.getGroup().getGroupStatus();
        } else {
            homeDeviceGroupStatus = masterDevice.getDeviceStatus();
        }
        if (isActionsAllowed(homeDeviceGroupStatus, masterDevice.isInGroup(), masterDevice.isReservedLine(),
                             masterDevice.getDeviceFlashMessage())) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ReUpPlansListActivity.class);
            String className = getActivity().getClass().getName();
            intent.putExtra("PARENT_CLASS", className);
            if (truncatedGroupName.isEmpty()) {
                intent.putExtra("Nickname", masterDevice.getDeviceNickName());
            } else {
                intent.putExtra("Nickname", truncatedGroupName);
            }
            intent.putExtra("Calling_Activity", "Home_Activity");
            intent.putExtra("Device_Group_Status", homeDeviceGroupStatus);
            intent.putExtra("Device_Type", masterDevice.getDeviceType());
            intent.putExtra("Auto_Refill", masterDevice.getAutoRefill());
            intent.putExtra("PurchaseType", "PurchaseReUpCC");
            intent.putExtra("Service_Plan_ID", masterDevice.getServicePlanId());
            intent.putExtra("Min", masterDevice.getDeviceMin());
            intent.putExtra("Esn", masterDevice.getDeviceEsn());
            intent.putExtra("IS_GROUP_PURCHASE", masterDevice.isInGroup());
            intent.putExtra("IS_INDIVIDUAL_PURCHASE", false);
            if (masterDevice.isInGroup()) {
                intent.putExtra("NUMBER_OF_GROUP_LINES_USED", masterDevice.getGroup().getNumberOfLines());
            }
            intent.putExtra("deep_link_planID", deepLinkPlanId);
            intent.putExtra("deep_link_plan_category", deepLinkPlanType);
            startActivity(intent);
        }
    }

    /**
     * Deep-link enrollment. It is ignored when actions are blocked or when the device already has
     * auto-refill, matching the enroll button, which sends such devices to the manage screen
     * instead.
     */
    public void enrollDeepLink(String deepLinkPlanType, String deepLinkPlanId) {
        String homeDeviceGroupStatus;
        if (masterDevice.isInGroup()) {
            homeDeviceGroupStatus = masterDevice.getGroup().getGroupStatus();
        } else {
            homeDeviceGroupStatus = masterDevice.getDeviceStatus();
        }
        if (isActionsAllowed(homeDeviceGroupStatus, masterDevice.isInGroup(), masterDevice.isReservedLine(),
                             masterDevice.getDeviceFlashMessage()) && !masterDevice.getAutoRefill()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ReUpPlansListActivity.class);
            String className = getActivity().getClass().getName();
            intent.putExtra("PARENT_CLASS", className);
            if (truncatedGroupName.isEmpty()) {
                intent.putExtra("Nickname", masterDevice.getDeviceNickName());
            } else {
                intent.putExtra("Nickname", truncatedGroupName);
            }
            intent.putExtra("Calling_Activity", "Home_Activity");
            intent.putExtra("Device_Group_Status", homeDeviceGroupStatus);
            intent.putExtra("Device_Type", masterDevice.getDeviceType());
            intent.putExtra("Auto_Refill", masterDevice.getAutoRefill());
            intent.putExtra("PurchaseType", "PurchaseEnrollReUp");
            intent.putExtra("Min", masterDevice.getDeviceMin());
            intent.putExtra("Esn", masterDevice.getDeviceEsn());
            intent.putExtra("Title", getResources().getString(R.string.autoreupenroll_activity_title));
            intent.putExtra("IS_GROUP_PURCHASE", masterDevice.isInGroup());
            intent.putExtra("IS_INDIVIDUAL_PURCHASE", false);
            if (masterDevice.isInGroup()) {
                intent.putExtra("NUMBER_OF_GROUP_LINES_USED", masterDevice.getGroup().getNumberOfLines());
            }
            intent.putExtra("deep_link_planID", deepLinkPlanId);
            intent.putExtra("deep_link_plan_category", deepLinkPlanType);
            startActivity(intent);
        }
    }

    /**
     * When the page view is destroyed, the popup and any visible dialog held in these fields are
     * closed, so none stays on screen tied to a view that is gone. Dialogs that are not visible
     * are left alone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDropdown != null && mDropdown.isShowing()) {
            mDropdown.dismiss();
        }
        if (favoriteDialogFragment != null && favoriteDialogFragment.isVisible()) {
            favoriteDialogFragment.dismiss();
        }
        if (deleteDialogFragment != null && deleteDialogFragment.isVisible()) {
            deleteDialogFragment.dismiss();
        }
        if (editSimMdnDialogFragment != null && editSimMdnDialogFragment.isVisible()) {
            editSimMdnDialogFragment.dismiss();
        }
        if (otaSentFragment != null && otaSentFragment.isVisible()) {
            otaSentFragment.dismiss();
        }
    }

    //Handle login popup
    public void initiateLogin() {
        // Login-gated handlers call this in place of their action. The popup starts for a result
        // with request code 1, and the tapped action is not resumed here.
        Intent intent = new Intent(context, LoginPopupActivity.class);
        startActivityForResult(intent, 1);
    }

    //Popup window action
    private void groupDevicePopUpWindow() {

        // Builds the group menu as a popup holding an expandable list. Its top-level rows are menu
        // commands, group members, login placeholders and add-device slots; its children are
        // per-member actions from getSortedGroupDeviceList.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout1 = mInflater.inflate(R.layout.groupdevice_popup, container, false);

        final ExpandableListView groupDeviceExpandableLV = (ExpandableListView) layout1.findViewById(R.id.expandable_list);

        TextView menuCloseButton = (TextView) layout1.findViewById(R.id.group_close_button);
        // The close label shows the group name in upper case when there is one. Otherwise it keeps
        // the layout's own text.
        if (groupOrDevice.getGroup().getGroupName() != null
                && !groupOrDevice.getGroup().getGroupName().isEmpty()) {
            menuCloseButton.setText(groupOrDevice.getGroup().getGroupName().toUpperCase());
        }
        menuCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    dismissDropdown();
                }
            }
        });

        // A fresh row list is built each time the popup opens, so no rows from an earlier popup
        // remain. Row order is: group nickname, data manager and transactions when group actions
        // are allowed, group members options, then members, placeholders and add slots.
        groupOrDevice1 = new GroupDeviceList.GroupOrDevice();

        ArrayList<String> initialList = new ArrayList<String>();
        initialList.add(getResources().getString(R.string.group_nickname));
        // Group gating passes isGroup true and no flash, so only the group status decides. For
        // example GROUP_PASTDUE with reservedLine false hides both rows, and GROUP_ACTIVE shows
        // them.
        if (isActionsAllowed(masterDevice.getGroup().getGroupStatus(), true, false, null)) {
            initialList.add(getResources().getString(R.string.data_manager));
            initialList.add(getResources().getString(R.string.device_transactions));
        }
        initialList.add(getResources().getString(R.string.group_members_options));
        // Each command row is a blank Device that carries only its label as the nickname. The
        // click listener and getSortedGroupDeviceList recognise these rows by comparing that
        // nickname with the same resource strings.
        for (int i = 0; i < initialList.size(); i++) {
            Device deviceInitial = new Device();
            deviceInitial.setDeviceNickName(initialList.get(i));
            groupOrDevice1.getDeviceList().add(deviceInitial);
        }

        groupOrDevice1.getDeviceList().addAll(groupOrDevice.getDeviceList());
        groupOrDevice1.setGroup(groupOrDevice.getGroup());

        //If not logged in, fill in the missing group devices with placeholders
        if (!GlobalOauthValues.isLoggedIn()
                && groupOrDevice.getDeviceList().size() < groupOrDevice1.getGroup().getGroupDeviceCount()) {
            // When logged out, the holder may have fewer members than the group's device count,
            // and each missing member becomes a placeholder row. Example: a device count of 3 with
            // 1 loaded member adds 2 placeholder rows.
            for (int i = groupOrDevice.getDeviceList().size(); i < groupOrDevice1.getGroup().getGroupDeviceCount();
                    i++) {
                Device d = new Device();
                d.setDeviceNickName(getResources().getString(R.string.login_to_see_this_device));
                groupOrDevice1.getDeviceList().add(d);
            }
        }

        //Fill the remaining group capacity with add device entries
        if (groupOrDevice1.getGroup().getAvailableCapacity() > 0) {
            // One add-device row is added per free slot. An available capacity of 2 adds two rows;
            // a capacity of 0 adds none.
            for (int i = 0; i < groupOrDevice1.getGroup().getAvailableCapacity(); i++) {
                Device d = new Device();
                d.setDeviceNickName(getResources().getString(R.string.add_device));
                groupOrDevice1.getDeviceList().add(d);
            }
        }

        HashMap<String, List<String>> groupDeviceList = new HashMap<String, List<String>>();
        // The empty map is replaced at once by the map built from groupOrDevice1, which already
        // holds every row at this point.
        groupDeviceList = getSortedGroupDeviceList();

        // Selection and expansion tracking start empty for each new popup.
        selectedChildPosition = -1;
        selectedGroupPosition = -1;
        lastExpandedPosition = -1;
        initialExpandedPositions = new ArrayList<Integer>();
        // The adapter receives the row list, the child map and this fragment. The listeners below
        // read children back through it.
        final GroupDevicePopUpAdapter groupDevicePopUpAdapter = new GroupDevicePopUpAdapter(context, groupOrDevice1.getDeviceList(),
                                                                        groupDeviceList, this);
        groupDeviceExpandableLV.setAdapter(groupDevicePopUpAdapter);

        //Expand all those with device change flags or special messages
        for (int i = 0; i < groupOrDevice1.getDeviceList().size(); i++) {
            if (groupOrDevice1.getDeviceList().get(i).getDeviceFlashMessage() != null
                    && groupOrDevice1.getDeviceList().get(i).getDeviceFlashMessage().getFlashText() != null) {
                groupDeviceExpandableLV.expandGroup(i);
                initialExpandedPositions.add(i);
            }
            //Special messages always have to appear
            if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals("DEVICE_ACTIVATION_PROGRESS")
                || groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals("DEVICE_OTA_PENDING")
                || groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals("DEVICE_STOLEN")
                || groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals("DEVICE_RISK ASSESMENT")) {
                groupDeviceExpandableLV.expandGroup(i);
                initialExpandedPositions.add(i);
            }
        }

        // The first expansion the user causes collapses every auto-expanded row. After that at
        // most one row stays open, because opening a new row collapses lastExpandedPosition.
        // Example: with row 2 open, tapping row 5 collapses 2 and records 5.
        groupDeviceExpandableLV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // Collapse the initial expanded groups
                if (initialExpandedPositions != null) {
                    for (int i = 0; i < initialExpandedPositions.size(); i++) {
                        groupDeviceExpandableLV.collapseGroup(initialExpandedPositions.get(i));
                    }

                    initialExpandedPositions = null;
                }

                //Keep only one group expanded at a time
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    groupDeviceExpandableLV.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        groupDeviceExpandableLV.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            // Any collapse clears the child selection, including collapses triggered by the expand
            // listener.
            public void onGroupCollapse(int groupPosition) {
                selectedChildPosition = -1;
                selectedGroupPosition = -1;
            }
        });

        // Group click listener
        groupDeviceExpandableLV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, View v, int groupPosition, long id) {
                // The listener toggles the row itself and returns true below, so the list does not
                // toggle it a second time.
                if (!parent.isGroupExpanded(groupPosition)) {
                    parent.expandGroup(groupPosition);
                } else {
                    parent.collapseGroup(groupPosition);
                }

                // Rows are dispatched by label. Add-device rows start device type selection;
                // command rows need a login and close the popup first; placeholder rows start
                // login. Member rows only toggle open to show their children.
                if (groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName().equalsIgnoreCase(
                        context.getResources().getString(R.string.add_device))) {
                    // An add-device tap requests one new line for this group, passing the group id
                    // and the group's remaining capacity in the activation holder.
                    Intent intent = new Intent(getActivity().getApplicationContext(), DeviceTypeActivity.class);
                    ActivationRequestDataHolder activationRequestDataHolder = new ActivationRequestDataHolder();
                    activationRequestDataHolder.setGroupNumberOfAvailableLines(groupOrDevice1.getGroup().getAvailableCapacity());
                    activationRequestDataHolder.setGroupGroupId(groupOrDevice1.getGroup().getGroupId());
                    activationRequestDataHolder.setGroupNumberOfAddsRequested(1);
                    intent.putExtra("PARENT_CLASS", context.getClass().getName());
                    intent.putExtra("Calling_Activity", "Home_Activity");
                    intent.putExtra("DATA_HOLDER", activationRequestDataHolder);
                    startActivity(intent);

                } else if (groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName().equalsIgnoreCase(
                                context.getResources().getString(R.string.group_nickname))) {
                    // The group nickname row opens the group rename dialog, prefilled from the
                    // holder's current group name.
                    if (isAdded()) {
                        if (GlobalOauthValues.isLoggedIn()) {
                            dismissDropdown();
                            groupNickNameButtonAction(groupOrDevice.getGroup().getGroupName());
                        } else {
                            initiateLogin();
                        }
                    }
                } else if (groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName().equalsIgnoreCase(
                                getResources().getString(R.string.data_manager))) {
                    if (isAdded()) {
                        if (GlobalOauthValues.isLoggedIn()) {
                            dismissDropdown();

                            Intent intent = new Intent(context, DataManagerActivity.class);
                            intent.putExtra("Esn", masterDevice.getDeviceEsn());
                            startActivity(intent);
                        } else {
                            initiateLogin();
                        }

                    }
                } else if (groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName().equalsIgnoreCase(
                                getResources().getString(R.string.device_transactions))) {
                    if (isAdded()) {
                        if (GlobalOauthValues.isLoggedIn()) {
                            dismissDropdown();

                            Intent creditIntent = new Intent(context, TransactionActivity.class);
                            creditIntent.putExtra("Min", masterDevice.getDeviceMin());
                            creditIntent.putExtra("Esn", masterDevice.getDeviceEsn());
                            creditIntent.putExtra("Calling_Activity", "TransactionActivity");
                            creditIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                            startActivity(creditIntent);
                        } else {
                            initiateLogin();
                        }

                    }
                } else if (groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName().equalsIgnoreCase(
                           context.getResources().getString(R.string.login_to_see_this_device))) {
                    initiateLogin();
                }

                // Returning true tells the list the click is consumed.
                return true;
            }
        });
        //child click listener
        groupDeviceExpandableLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
                                        final int childPosition, long id) {
                // The selection is recorded before dispatch, so the nickname dialog listener can
                // later find the row it renames.
                selectedChildPosition = childPosition;
                selectedGroupPosition = groupPosition;

                // Children are matched by the label text the adapter holds. Raw status entries
                // such as DEVICE_STOLEN match no branch, so tapping one only updates the
                // selection.
                final String childClickValue = (String) groupDevicePopUpAdapter.getChild(groupPosition, childPosition);
                if (childClickValue.equals(getResources().getString(R.string.device_nickname))) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        // The member's MIN and ESN are copied into fields because the popup is
                        // dismissed before the dialog is confirmed.
                        updateNicknameGroupDeviceMIN = groupOrDevice1.getDeviceList().get(groupPosition).getDeviceMin();
                        updateNicknameGroupDeviceESN = groupOrDevice1.getDeviceList().get(groupPosition).getDeviceEsn();
                        nickNameButtonAction(groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName());
                    } else {
                        initiateLogin();
                    }
                } else if (childClickValue.equals(getResources().getString(R.string.tickets_history))) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        Intent intent = new Intent(context, TicketsHistoryActivity.class);
                        intent.putExtra("Min", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceMin());
                        intent.putExtra("Esn", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceEsn());
                        intent.putExtra("Nickname", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName());
                        startActivity(intent);
                    } else {
                        initiateLogin();
                    }
                } else if (childClickValue.equals(getResources().getString(R.string.phone_protection_plan_information))) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        // Only enrolled members are offered this label by
                        // getSortedGroupDeviceList. For any other member the tap only closes the
                        // popup.
                        if (groupOrDevice1.getDeviceList().get(groupPosition).getProtectionEnrolled()) {
                            Intent protectPhoneProgramEnrolledActivityIntent = new Intent(context, ProtectPhoneProgramEnrolledActivity.class);
                            protectPhoneProgramEnrolledActivityIntent.putExtra("Min", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceMin());
                            protectPhoneProgramEnrolledActivityIntent.putExtra("Esn", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceEsn());
                            protectPhoneProgramEnrolledActivityIntent.putExtra("Nickname", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName());
                            startActivity(protectPhoneProgramEnrolledActivityIntent);
                        }
                    } else {
                        initiateLogin();
                    }
                } else if (childClickValue.equals(getResources().getString(R.string.protect_device))) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        Intent protectPhoneProgramSelectionActivityIntent = new Intent(context, ProtectPhoneProgramSelectionActivity.class);
                        String className = getActivity().getClass().getName();
                        protectPhoneProgramSelectionActivityIntent.putExtra("PARENT_CLASS", className);
                        protectPhoneProgramSelectionActivityIntent.putExtra("Min", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceMin());
                        protectPhoneProgramSelectionActivityIntent.putExtra("Esn", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceEsn());
                        protectPhoneProgramSelectionActivityIntent.putExtra("Nickname", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName());
                        protectPhoneProgramSelectionActivityIntent.putExtra("ProtectionDeviceType", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceType());
                        startActivity(protectPhoneProgramSelectionActivityIntent);
                    } else {
                        initiateLogin();
                    }
                } else if (childClickValue.equals(getResources().getString(R.string.device_manual))) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        String deviceManualLink = CommonUIGlobalValues.getDeviceManualLink();
                        // The configured manual link is a format string, and the member's part
                        // class is substituted into it before the web view opens.
                        deviceManualLink = String.format(deviceManualLink, groupOrDevice1.getDeviceList().get(groupPosition).getDevicePartClass());
                        Intent browserIntent = new Intent(context, WebViewActivity.class);
                        browserIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                        browserIntent.putExtra("Title", getResources().getString(R.string.device_manual));
                        browserIntent.putExtra("web view url", deviceManualLink);
                        browserIntent.putExtra("WEBVIEW_ACTIONBAR", true);
                        startActivity(browserIntent);
                    } else {
                        initiateLogin();
                    }
                } else if (childClickValue.equals(getResources().getString(R.string.remove_from_group))) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        // The member's ESN and group id are stored for the removal dialog. Its
                        // confirm listener sends the stored ESN with the group flag set to true.
                        deleteGroupDeviceESN = groupOrDevice1.getDeviceList().get(groupPosition).getDeviceEsn();
                        deleteGroupId = groupOrDevice1.getDeviceList().get(groupPosition).getGroup().getGroupId();
                        removefromAcccount = false;
                        deleteGroupButtonAction();
                    } else {
                        initiateLogin();
                    }
                } else if (childClickValue.equals(getResources().getString(R.string.buy_device_plans))) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();

                        // Individual purchase for one member: IS_GROUP_PURCHASE is false and
                        // IS_INDIVIDUAL_PURCHASE is true, the reverse of the card's own buy
                        // button. The member's own status is used rather than the group status.
                        Intent intent = new Intent(getActivity().getApplicationContext(), ReUpPlansListActivity.class);

                        String className = getActivity().getClass().getName();
                        intent.putExtra("PARENT_CLASS", className);
                        intent.putExtra("Nickname", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName());
                        intent.putExtra("Calling_Activity", "Home_Activity");
                        intent.putExtra("Device_Group_Status", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceStatus());
                        intent.putExtra("Device_Type", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceType());
                        intent.putExtra("Auto_Refill", groupOrDevice1.getDeviceList().get(groupPosition).getAutoRefill());
                        intent.putExtra("PurchaseType", "PurchaseReUpCC");
                        intent.putExtra("Service_Plan_ID", groupOrDevice1.getDeviceList().get(groupPosition).getServicePlanId());
                        intent.putExtra("Min", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceMin());
                        intent.putExtra("Esn", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceEsn());

                        intent.putExtra("IS_GROUP_PURCHASE", false);
                        intent.putExtra("IS_INDIVIDUAL_PURCHASE", true);
                        if (groupOrDevice1.getDeviceList().get(groupPosition).isInGroup()) {
                            intent.putExtra("NUMBER_OF_GROUP_LINES_USED", groupOrDevice1.getGroup().getNumberOfLines());
                        }
                        startActivity(intent);
                    } else {
                        initiateLogin();
                    }
                } else if (childClickValue.equals(getResources().getString(R.string.add_plan))) {
                    // PIN top-up for the chosen member. Unlike the other child actions, the popup
                    // stays open while the screen starts.
                    if (GlobalOauthValues.isLoggedIn()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), ReUpWithPinActivity.class);
                        String className = getActivity().getClass().getName();
                        intent.putExtra("PARENT_CLASS", className);
                        intent.putExtra("Nickname", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceNickName());
                        intent.putExtra("Calling_Activity", "Home_Activity");
                        intent.putExtra("Device_Group_Status", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceStatus());
                        intent.putExtra("Device_Type", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceType());
                        intent.putExtra("Service_Plan_ID", groupOrDevice1.getDeviceList().get(groupPosition).getServicePlanId());
                        intent.putExtra("Min", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceMin());
                        intent.putExtra("Esn", groupOrDevice1.getDeviceList().get(groupPosition).getDeviceEsn());
                        startActivity(intent);
                    } else {
                        initiateLogin();
                    }
                }
                // Returning false leaves the child click unconsumed, so the list can still handle
                // it its own way.
                return false;
            }
        });

        // The popup is focusable, so it takes input focus. A background drawable is set before
        // showing, and the popup opens 100 pixels to the right of the icon button and 60 pixels
        // up.
        mDropdown = new PopupWindow(layout1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Drawable background = ContextCompat.getDrawable(context, R.drawable.bgd_popup_menu);
        mDropdown.setBackgroundDrawable(background);
        mDropdown.showAsDropDown(deviceIcontMenuButton, 100, -60);
    }

    /**
     * Builds the child action list for every row of groupOrDevice1, keyed by nickname, so
     * groupDevicePopUpWindow must fill groupOrDevice1 first. Command rows, placeholders and add
     * slots get empty lists. The HashMap keeps no order; row order comes from groupOrDevice1
     * itself.
     */
    public HashMap<String, List<String>> getSortedGroupDeviceList() {
        HashMap<String, List<String>> groupDeviceList = new HashMap<String, List<String>>();

        for (int i = 0; i < groupOrDevice1.getDeviceList().size(); i++) {
            ArrayList<String> childList = new ArrayList<String>();
            // A row counts as a member only if its nickname, ignoring case, matches none of the
            // command, placeholder, add or future-device labels. A member whose nickname equals
            // one of these labels is handled as that label and gets no children.
            if (!groupOrDevice1.getDeviceList().get(i).getDeviceNickName().equalsIgnoreCase(
                    getResources().getString(R.string.group_nickname))
                    && !groupOrDevice1.getDeviceList().get(i).getDeviceNickName().equalsIgnoreCase("Data Manager")
                    && !groupOrDevice1.getDeviceList().get(i).getDeviceNickName().equalsIgnoreCase("Transaction History")
                    && !groupOrDevice1.getDeviceList().get(i).getDeviceNickName().equalsIgnoreCase(
                            getResources().getString(R.string.add_device))
                    && !groupOrDevice1.getDeviceList().get(i).getDeviceNickName().equalsIgnoreCase(
                            getResources().getString(R.string.login_to_see_this_device))
                    && !groupOrDevice1.getDeviceList().get(i).getDeviceNickName().equalsIgnoreCase(
                            getResources().getString(R.string.future_device))
                    && !groupOrDevice1.getDeviceList().get(i).getDeviceNickName().equalsIgnoreCase(
                            getResources().getString(R.string.group_members_options))) {

                // A hot flash gives the flash entry and the manual, plus removal when the delete
                // rules allow it. No purchase or nickname entries are offered.
                if (groupOrDevice1.getDeviceList().get(i).getDeviceFlashMessage() != null
                        && groupOrDevice1.getDeviceList().get(i).getDeviceFlashMessage().getFlashHot()) {
                    childList.add(context.getResources().getString(R.string.flash_message));
                    childList.add(context.getResources().getString(R.string.device_manual));
                    if (isDeleteActionAllowed(groupOrDevice1.getDeviceList().get(i).getDeviceStatus(),
                             groupOrDevice1.getDeviceList().get(i).isReservedLine(), groupOrDevice1.isGroup(),
                             groupOrDevice1.getDeviceList().get(i).getAccountDetailsDefaultDevice(),
                             groupOrDevice1.getGroup().getGroupDeviceCount(), totalNumDevices,
                             groupOrDevice1.getDeviceList().get(i).getLeaseStatus())) {
                        childList.add(context.getResources().getString(R.string.remove_from_group));
                    }
                //Flashes that aren't hot only show the acknowledgement option until it is acknowledged
                } else if (groupOrDevice1.getDeviceList().get(i).getDeviceFlashMessage() != null) {
                    //If it hasn't been acknowledged, only show the flash
                    if (!groupOrDevice1.getDeviceList().get(i).getDeviceFlashMessage().getFlashContinued()) {
                        // Until it is continued, a non-hot flash shows only the flash entry.
                        childList.add(context.getResources().getString(R.string.flash_message));
                    } else {//If it has, show the other options
                        // Once the flash is continued, a blocked member gets nickname, manual and
                        // possibly remove. An allowed member gets buy plans, nickname, a
                        // protection entry when eligible, tickets history, manual and possibly
                        // remove. Example: an eligible, unenrolled active member gets buy plans,
                        // nickname, protect device, tickets history and manual.
                        if (!isActionsAllowed(groupOrDevice1.getDeviceList().get(i).getDeviceStatus(), false,
                                groupOrDevice1.getDeviceList().get(i).isReservedLine(),
                                groupOrDevice1.getDeviceList().get(i).getDeviceFlashMessage())) {
                            childList.add(context.getResources().getString(R.string.device_nickname));
                            childList.add(context.getResources().getString(R.string.device_manual));

                            if (isDeleteActionAllowed(groupOrDevice1.getDeviceList().get(i).getDeviceStatus(),
                                     groupOrDevice1.getDeviceList().get(i).isReservedLine(), groupOrDevice1.isGroup(),
                                     groupOrDevice1.getDeviceList().get(i).getAccountDetailsDefaultDevice(),
                                     groupOrDevice1.getGroup().getGroupDeviceCount(), totalNumDevices,
                                     groupOrDevice1.getDeviceList().get(i).getLeaseStatus())) {
                                childList.add(context.getResources().getString(R.string.remove_from_group));
                            }
                        } else {
                            childList.add(context.getResources().getString(R.string.buy_device_plans));
                            childList.add(context.getResources().getString(R.string.device_nickname));
                            if(groupOrDevice1.getDeviceList().get(i).getProtectionEligible()) {
                                if (groupOrDevice1.getDeviceList().get(i).getProtectionEnrolled()) {
                                    childList.add(context.getResources().getString(R.string.phone_protection_plan_information));
                                } else {
                                    childList.add(context.getResources().getString(R.string.protect_device));
                                }
                            }
                            childList.add(context.getResources().getString(R.string.tickets_history));
                            childList.add(context.getResources().getString(R.string.device_manual));
                            if (isDeleteActionAllowed(groupOrDevice1.getDeviceList().get(i).getDeviceStatus(),
                                     groupOrDevice1.getDeviceList().get(i).isReservedLine(), groupOrDevice1.isGroup(),
                                     groupOrDevice1.getDeviceList().get(i).getAccountDetailsDefaultDevice(),
                                     groupOrDevice1.getGroup().getGroupDeviceCount(), totalNumDevices,
                                     groupOrDevice1.getDeviceList().get(i).getLeaseStatus())) {
                                childList.add(context.getResources().getString(R.string.remove_from_group));
                            }
                        }
                        // For the four special statuses the raw status text is appended last as an
                        // extra child. These are the same statuses that make a row start expanded.
                        if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals(
                                "DEVICE_STOLEN")) {
                            childList.add("DEVICE_STOLEN");
                        } else if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals(
                                       "DEVICE_OTA_PENDING")) {
                            childList.add("DEVICE_OTA_PENDING");
                        } else if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals(
                                       "DEVICE_ACTIVATION_PROGRESS")) {
                            childList.add("DEVICE_ACTIVATION_PROGRESS");
                        } else if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals(
                                "DEVICE_RISK ASSESMENT")) {
                            childList.add("DEVICE_RISK ASSESMENT");
                        }
                    }
                } else {
                    // With no flash, the same blocked-or-allowed lists are built as for a
                    // continued flash, with the delete rules evaluated per member.
                    if (!isActionsAllowed(groupOrDevice1.getDeviceList().get(i).getDeviceStatus(), false,
                            groupOrDevice1.getDeviceList().get(i).isReservedLine(),
                            groupOrDevice1.getDeviceList().get(i).getDeviceFlashMessage())) {
                        childList.add(context.getResources().getString(R.string.device_nickname));
                        childList.add(context.getResources().getString(R.string.device_manual));

                        if (isDeleteActionAllowed(groupOrDevice1.getDeviceList().get(i).getDeviceStatus(),
                                 groupOrDevice1.getDeviceList().get(i).isReservedLine(), groupOrDevice1.isGroup(),
                                 groupOrDevice1.getDeviceList().get(i).getAccountDetailsDefaultDevice(),
                                 groupOrDevice1.getGroup().getGroupDeviceCount(), totalNumDevices,
                                 groupOrDevice1.getDeviceList().get(i).getLeaseStatus())) {
                            childList.add(context.getResources().getString(R.string.remove_from_group));
                        }
                    } else {
                        childList.add(context.getResources().getString(R.string.buy_device_plans));
                        childList.add(context.getResources().getString(R.string.device_nickname));
                        if(groupOrDevice1.getDeviceList().get(i).getProtectionEligible()) {
                            if (groupOrDevice1.getDeviceList().get(i).getProtectionEnrolled()) {
                                childList.add(context.getResources().getString(R.string.phone_protection_plan_information));
                            } else {
                                childList.add(context.getResources().getString(R.string.protect_device));
                            }
                        }
                        childList.add(context.getResources().getString(R.string.tickets_history));
                        childList.add(context.getResources().getString(R.string.device_manual));
                        if (isDeleteActionAllowed(groupOrDevice1.getDeviceList().get(i).getDeviceStatus(),
                                 groupOrDevice1.getDeviceList().get(i).isReservedLine(), groupOrDevice1.isGroup(),
                                 groupOrDevice1.getDeviceList().get(i).getAccountDetailsDefaultDevice(),
                                 groupOrDevice1.getGroup().getGroupDeviceCount(), totalNumDevices,
                                 groupOrDevice1.getDeviceList().get(i).getLeaseStatus())) {
                            childList.add(context.getResources().getString(R.string.remove_from_group));
                        }
                    }
                    //Append the special status message, if any
                    if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals("DEVICE_STOLEN")) {
                        childList.add("DEVICE_STOLEN");
                    } else if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals(
                                   "DEVICE_OTA_PENDING")) {
                        childList.add("DEVICE_OTA_PENDING");
                    } else if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals(
                                   "DEVICE_ACTIVATION_PROGRESS")) {
                        childList.add("DEVICE_ACTIVATION_PROGRESS");
                    } else if (groupOrDevice1.getDeviceList().get(i).getDeviceStatus().equals(
                            "DEVICE_RISK ASSESMENT")) {
                        childList.add("DEVICE_RISK ASSESMENT");
                    }
                }
            }

            // For the brand compared here the manual entry is removed afterwards, wherever it sits
            // in the list. The device menu hides its manual item for the same brand.
            if (GlobalLibraryValues.getBrand().equals("GO_SMART")
                && childList.contains(context.getResources().getString(R.string.device_manual))) {
                childList.remove(context.getResources().getString(R.string.device_manual));
            }

            // A row without a nickname gets a dummy key with its row index appended; for example,
            // index 7 gives the dummy label followed by 7, keeping those keys distinct. Named rows
            // use the nickname, so two rows with the same nickname share one key and the later
            // child list replaces the earlier.
            if (groupOrDevice1.getDeviceList().get(i).getDeviceNickName() == null
                    || groupOrDevice1.getDeviceList().get(i).getDeviceNickName().isEmpty()) {
                groupDeviceList.put(context.getResources().getString(R.string.dummy_nickname) + i, childList);
            } else {
                groupDeviceList.put(groupOrDevice1.getDeviceList().get(i).getDeviceNickName(), childList);
            }
        }

        return groupDeviceList;
    }

    /**
     * Builds and shows the single-device menu. Each item is shown or hidden from the device's
     * status, flash, brand, delete rules, protection flags and data query type, and each handler
     * closes the popup before acting.
     */
    private void devicePopUpWindow() {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout1 = mInflater.inflate(R.layout.layout_device_menu, container, false);
        layout1.measure(0, 0);
        TextView menuNickname = (TextView) layout1.findViewById(R.id.menu_nick_name);
        TextView menuCloseButton = (TextView) layout1.findViewById(R.id.menu_close_button);

        TextView menuNicknameButton = (TextView) layout1.findViewById(R.id.menu_nickname_edit_button);
        LinearLayout menuItemNickname = (LinearLayout) layout1.findViewById(R.id.menu_item_nickname);

        TextView menuFavoriteButton = (TextView) layout1.findViewById(R.id.menu_favorite_button);
        LinearLayout menuItemFavorite = (LinearLayout) layout1.findViewById(R.id.menu_item_favorite);

        TextView menuDataManagerButton = (TextView) layout1.findViewById(R.id.menu_data_manager_button);
        LinearLayout menuItemDataManager = (LinearLayout) layout1.findViewById(R.id.menu_item_data_manager);

        TextView menuProtectButton = (TextView) layout1.findViewById(R.id.menu_protect_device_button);
        LinearLayout menuItemProtect = (LinearLayout) layout1.findViewById(R.id.menu_item_protect_device);

        TextView menuTicketButton = (TextView) layout1.findViewById(R.id.menu_ticket_button);
        LinearLayout menuItemTicket = (LinearLayout) layout1.findViewById(R.id.menu_item_ticket);

        TextView menuTransactionButton = (TextView) layout1.findViewById(R.id.menu_transaction_button);
        LinearLayout menuItemTransaction = (LinearLayout) layout1.findViewById(R.id.menu_item_transaction);

        TextView menuDeleteButton = (TextView) layout1.findViewById(R.id.menu_delete_button);
        LinearLayout menuItemDeviceManual = (LinearLayout) layout1.findViewById(R.id.menu_item_device_manual);

        TextView menuDeviceManualButton = (TextView) layout1.findViewById(R.id.menu_device_manual_button);
        LinearLayout menuItemDelete = (LinearLayout) layout1.findViewById(R.id.menu_item_delete);
        
        // Hide nickname button for hot flash messages
        if (masterDevice.getDeviceFlashMessage() != null
            && masterDevice.getDeviceFlashMessage().getFlashHot()) {
            	menuItemNickname.setVisibility(View.GONE);
        }
        // The header shows the nickname; otherwise a 10-digit MIN in formatted form; otherwise the
        // ESN. A MIN of any other length also falls back to the ESN.
        if (!masterDevice.getDeviceNickName().isEmpty()) {
            menuNickname.setText(masterDevice.getDeviceNickName());
        } else if (!masterDevice.getDeviceMin().isEmpty()) {
            String mdn = masterDevice.getDeviceMin();
            if (mdn.length() == 10) {
                mdn = "(" + mdn.substring(0, 3) + ") " + mdn.substring(3, 6) + "-" + mdn.substring(6);
                menuNickname.setText(mdn);
            } else {
                menuNickname.setText(masterDevice.getDeviceEsn());
            }
        } else {
            menuNickname.setText(masterDevice.getDeviceEsn());
        }

        // The favorite item is always hidden in this menu, so favoriting is done from the star on
        // the card.
        menuItemFavorite.setVisibility(View.GONE);

        // When actions are not allowed, the protection, data manager, tickets and transactions
        // items are hidden as well. Nickname, manual and delete follow their own rules.
        if (!isActionsAllowed(masterDevice.getDeviceStatus(), false, masterDevice.isReservedLine(),
                              masterDevice.getDeviceFlashMessage())) {
            menuItemFavorite.setVisibility(View.GONE);
            menuItemProtect.setVisibility(View.GONE);
            menuItemDataManager.setVisibility(View.GONE);
            menuItemTicket.setVisibility(View.GONE);
            menuItemTransaction.setVisibility(View.GONE);
        }

        // The manual item is hidden for the same brand that loses the manual entry in the group
        // popup.
        if (GlobalLibraryValues.getBrand().equals("GO_SMART")) {
            menuItemDeviceManual.setVisibility(View.GONE);
        }

        //Hide delete if it is not allowed for this device
        boolean deleteAllowed = isDeleteActionAllowed(masterDevice.getDeviceStatus(), masterDevice.isReservedLine(), false,
                                          masterDevice.getAccountDetailsDefaultDevice(), 1, totalNumDevices,
                                          masterDevice.getLeaseStatus());
        if (!deleteAllowed) {
            menuItemDelete.setVisibility(View.GONE);
        }

        // Hide Protect Phone Program button if device not eligible and not currently enrolled.
        if (!masterDevice.getProtectionEligible() && !masterDevice.getProtectionEnrolled()) {
            menuItemProtect.setVisibility(View.GONE);
        }

        //Hide the data manager option for these data query types
        int queryType = CommonUILibUtilities.dataQueryType(masterDevice.getDeviceType(), GlobalLibraryValues.getBrand(),
                                                           masterDevice.getInquiryType());
        // The data manager item stays only for query types not listed here, such as 3. Type 3 is
        // also the only one that dataManagerDeepLink opens.
        switch (queryType) {
        case 0:
        case 1:
        case 2:
        case 4:
            menuItemDataManager.setVisibility(View.GONE);
            break;
        default:
            break;
        }

        // Change text of protection button, if enrolled.
        if (masterDevice.getProtectionEnrolled()) {
            menuProtectButton.setText(getResources().getString(R.string.protect_device_enrolled));
        }

        menuCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    dismissDropdown();
                }
            }
        });

        // Renaming needs a login, and the dialog starts from the current nickname.
        // editNickNameDialogListener later applies the change to masterDevice because the card is
        // standalone.
        menuNicknameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        nickNameButtonAction(masterDevice.getDeviceNickName());
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        menuFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        favoriteButtonAction();
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        // The data manager item opens the same screen as the card's data manager button, keyed by
        // ESN.
        menuDataManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();

                        Intent intent = new Intent(context, DataManagerActivity.class);
                        intent.putExtra("Esn", masterDevice.getDeviceEsn());
                        startActivity(intent);
                    } else {
                        initiateLogin();
                    }
                }
            }
        });
        menuProtectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        // An enrolled device opens its enrollment details. Any other device opens
                        // program selection with its device type.
                        if (masterDevice.getProtectionEnrolled()) {
                            Intent intent = new Intent(context, ProtectPhoneProgramEnrolledActivity.class);
                            intent.putExtra("Min", masterDevice.getDeviceMin());
                            intent.putExtra("Esn", masterDevice.getDeviceEsn());
                            intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ProtectPhoneProgramSelectionActivity.class);
                            String className = getActivity().getClass().getName();
                            intent.putExtra("PARENT_CLASS", className);
                            intent.putExtra("Min", masterDevice.getDeviceMin());
                            intent.putExtra("Esn", masterDevice.getDeviceEsn());
                            intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                            intent.putExtra("ProtectionDeviceType", masterDevice.getDeviceType());
                            startActivity(intent);
                        }
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        // Ticket history and transactions are both keyed by MIN and ESN. The transactions intent
        // names TransactionActivity as its calling activity.
        menuTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        Intent intent = new Intent(context, TicketsHistoryActivity.class);
                        intent.putExtra("Min", masterDevice.getDeviceMin());
                        intent.putExtra("Esn", masterDevice.getDeviceEsn());
                        intent.putExtra("Nickname", masterDevice.getDeviceNickName());
                        startActivity(intent);
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        menuTransactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();

                        Intent creditIntent = new Intent(context, TransactionActivity.class);
                        creditIntent.putExtra("Min", masterDevice.getDeviceMin());
                        creditIntent.putExtra("Esn", masterDevice.getDeviceEsn());
                        creditIntent.putExtra("Calling_Activity", "TransactionActivity");
                        creditIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                        startActivity(creditIntent);
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        // The manual link is built the same way as in the group popup, from this device's part
        // class.
        menuDeviceManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();
                        String deviceManualLink = CommonUIGlobalValues.getDeviceManualLink();
                        deviceManualLink = String.format(deviceManualLink, masterDevice.getDevicePartClass());
                        Intent browserIntent = new Intent(context, WebViewActivity.class);
                        browserIntent.putExtra("PARENT_CLASS", context.getClass().getName());
                        browserIntent.putExtra("Title", getResources().getString(R.string.device_manual));
                        browserIntent.putExtra("web view url", deviceManualLink);
                        browserIntent.putExtra("WEBVIEW_ACTIONBAR", true);
                        startActivity(browserIntent);
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        // Delete only opens the confirmation dialog. The request itself is sent by
        // deleteDialogListener on confirm.
        menuDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    if (GlobalOauthValues.isLoggedIn()) {
                        dismissDropdown();

                        deleteButtonAction();
                    } else {
                        initiateLogin();
                    }
                }
            }
        });

        // Shown with the same focus, background and offsets as the group popup, anchored to the
        // same icon button.
        mDropdown = new PopupWindow(layout1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Drawable background = ContextCompat.getDrawable(context, R.drawable.bgd_popup_menu);
        mDropdown.setBackgroundDrawable(background);
        mDropdown.showAsDropDown(deviceIcontMenuButton, 100, -60);
    }

    /**
     * Both buttons close the dialog; only confirm sends the request. Confirming asks the host to
     * delete this card's own device by ESN with the group flag false, so the host must be a
     * HomeActivity.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener deleteDialogListener =
    new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            ((HomeActivity) getActivity()).performDeleteDeviceRequest(masterDevice.getDeviceEsn(),
                                           GlobalOauthValues.getAccountId(), false);
            dialogFrag.dismiss();
        }
    };

    /**
     * Confirming removes the member whose ESN was stored on the child click, with the group flag
     * true, so the popup's choice survives its dismissal.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener deleteGropDialogListener =
    new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            ((HomeActivity) getActivity()).performDeleteDeviceRequest(deleteGroupDeviceESN,
                    GlobalOauthValues.getAccountId(), true);
            dialogFrag.dismiss();
        }
    };

    /**
     * Reads the dialog's edit field and keeps at most 20 characters; a 25-character entry keeps
     * its first 20. It sends the name through the host, updates the local copy and then asks the
     * host to refresh the pager.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener editNickNameDialogListener =
    new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            if (isAdded()) {
                EditTextCustomFont nickNameEditText = (EditTextCustomFont) dialogFrag.getDialog().findViewById(
                                                          R.id.custom_dialog_body_et);
                String nickname = nickNameEditText.getText().toString();
                if (nickname.length() > 20) {
                    nickname = nickname.substring(0, 20);
                }

                // A grouped card renames the member chosen in the popup, using the ESN and MIN
                // captured on the child click and the row at selectedGroupPosition. A standalone
                // card renames its own device.
                if (masterDevice.isInGroup()) {
                    ((HomeActivity) getActivity()).performEditNickNameRequest(updateNicknameGroupDeviceESN,
                                                                              updateNicknameGroupDeviceMIN, nickname);
                    groupOrDevice1.getDeviceList().get(selectedGroupPosition).setDeviceNickName(nickname);
                } else {
                    ((HomeActivity) getActivity()).performEditNickNameRequest(masterDevice.getDeviceEsn(),
                                                                              masterDevice.getDeviceMin(), nickname);
                    masterDevice.setDeviceNickName(nickname);
                }
                
                //Now update the screen            
                ((HomeActivity) getActivity()).refreshGroupDevicePager();

                dialogFrag.dismiss();
            }
        }
    };

    /**
     * Uses the same 20-character cap, renames the group through the host by group id and updates
     * the local group name. The header's shortening applies when the page is built again.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener editGroupNickNameDialogListener =
    new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            if (isAdded()) {
                EditTextCustomFont nickNameEditText = (EditTextCustomFont) dialogFrag.getDialog().findViewById(
                        R.id.custom_dialog_body_et);
                String nickname = nickNameEditText.getText().toString();
                if (nickname.length() > 20) {
                    nickname = nickname.substring(0, 20);
                }
                ((HomeActivity) getActivity()).performEditGroupNickNameRequest(nickname, groupOrDevice.getGroup().getGroupId());
                groupOrDevice.getGroup().setGroupName(nickname);
                //Now update the screen
                ((HomeActivity) getActivity()).refreshGroupDevicePager();
                dialogFrag.dismiss();
            }
        }
    };

    /**
     * Confirming toggles the favorite. The new favorite starts cleared and is filled only when
     * this card is not already the favorite, so confirming on the current favorite leaves it
     * cleared. The result is saved, the local notification is reset and may be scheduled again,
     * the widget is asked to update and the pager refreshes.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener favoriteDialogListener =
    new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            if (isAdded()) {
                CommonUIGlobalValues.DeviceIds oldFavorite = CommonUIGlobalValues.getFavoriteDevice();
                CommonUIGlobalValues.DeviceIds newFavorite = new CommonUIGlobalValues.DeviceIds();
                newFavorite.clearIds();
                
                // For a group, the member whose MIN equals the stored SIM MDN becomes the
                // favorite; if none matches, this card's device does. Either way the group id is
                // stored with it. The card counts as already favorite when the chosen ESN matches
                // and the old favorite has a group id.
                if (masterDevice.isInGroup()) {
                    String physicalDeviceMdn = CommonUIGlobalValues.getSimMdn();
                    boolean found = false;
                    for (int i=0; i<groupOrDevice.getDeviceList().size(); i++) {
                        if (groupOrDevice.getDeviceList().get(i).getDeviceMin().equals(physicalDeviceMdn)) {
                            found = true;
                            if (!groupOrDevice.getDeviceList().get(i).getDeviceEsn().equals(oldFavorite.getDeviceEsn())
                                    || oldFavorite.getDeviceGroupId().isEmpty()) {
                                newFavorite.setDeviceMin(groupOrDevice.getDeviceList().get(i).getDeviceMin());
                                newFavorite.setDeviceEsn(groupOrDevice.getDeviceList().get(i).getDeviceEsn());
                                newFavorite.setDeviceNickName(groupOrDevice.getDeviceList().get(i).getDeviceNickName());
                                newFavorite.setDeviceGroupId(masterDevice.getGroup().getGroupId());                                
                            }                            
                            break;
                        }
                    }
                    if (!found) {
                        if (!masterDevice.getDeviceEsn().equals(oldFavorite.getDeviceEsn())
                                || oldFavorite.getDeviceGroupId().isEmpty()) { 
                            newFavorite.setDeviceMin(masterDevice.getDeviceMin());
                            newFavorite.setDeviceEsn(masterDevice.getDeviceEsn());
                            newFavorite.setDeviceNickName(masterDevice.getDeviceNickName());
                            newFavorite.setDeviceGroupId(masterDevice.getGroup().getGroupId());                                
                        }                         
                    }
                } else {
                    // For a standalone card, "already favorite" means the same ESN and no group id
                    // on the old favorite. Example: if the old favorite has this ESN and an empty
                    // group id, both tests fail and the favorite ends up cleared.
                    if (!masterDevice.getDeviceEsn().equals(oldFavorite.getDeviceEsn()) 
                            || !oldFavorite.getDeviceGroupId().isEmpty()) { 
                        newFavorite.setDeviceMin(masterDevice.getDeviceMin());
                        newFavorite.setDeviceEsn(masterDevice.getDeviceEsn());
                        newFavorite.setDeviceNickName(masterDevice.getDeviceNickName());
                    } 
                }

                //Save the favorite and reset the local notification
                CommonUIGlobalValues.setFavoriteDevice(newFavorite);
                // The notification is reset after saving and before the new alarm decision, so a
                // cleared favorite ends with only the reset.
                LocalNotificationUtil.resetLocalNotification(getActivity());

                //Set the local notification
                if (newFavorite.getDeviceMin() != null && !newFavorite.getDeviceMin().equals("")
                        && (masterDevice.getDeviceMin().equals(newFavorite.getDeviceMin())
                        || (masterDevice.isInGroup()) && newFavorite.isInGroup()
                             && masterDevice.getGroup().getGroupId().equals(newFavorite.getDeviceGroupId()))) {
                    // An expiry alarm is set only when the new favorite matches this card, the
                    // last service day is known and auto-refill is off. A cleared favorite has no
                    // MIN, so it skips this. Grouped devices pass their group name; others pass an
                    // empty one.
                    if (masterDevice.getLastDayService() != null && !masterDevice.getLastDayService().isEmpty()
                            && !masterDevice.getAutoRefill()) {
                        String groupName = "";
                        if (masterDevice.getGroup() != null) {
                            groupName = masterDevice.getGroup().getGroupName();
                        }
                        LocalNotificationUtil.setAlarmForServiceExpiryFromUI(getActivity(),
                                                          masterDevice.getLastDayService(),
                                                          newFavorite.getDeviceNickName(), newFavorite.getDeviceMin(), groupName);
                    }
                }

                //Now update the widget and screen
                Intent i = new Intent(context, MyAccountWidget.class);
                // The broadcast is aimed at the widget class and is delivered only to receivers
                // that hold the named permission. The action string is what the widget receives.
                i.setAction("updateActionFromApp");
                context.sendBroadcast(i, "com.selnonia.generic.myaccountuilibrary.widget.PERMISSION");

                ((HomeActivity) getActivity()).refreshGroupDevicePager();
                dialogFrag.dismiss();
            }
        }
    };

    /**
     * Shared listener for purely informational dialogs: both buttons only close the dialog.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener doNothingListener =
    new CustomDialogFragment.CustomDialogFragmentListener() {
        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    /**
     * Picks the disable text when this card is already the favorite, using the same test as the
     * star icon, and the enable text otherwise. Both dialogs use the same buttons and
     * favoriteDialogListener, which does the actual toggle.
     */
    private void favoriteButtonAction() {
        CommonUIGlobalValues.DeviceIds favoriteDevice = CommonUIGlobalValues.getFavoriteDevice();
        if (favoriteDevice.getDeviceEsn() != null && (favoriteDevice.getDeviceEsn().equals(masterDevice.getDeviceEsn()) || (masterDevice.isInGroup()
                && favoriteDevice.isInGroup() && masterDevice.getGroup().getGroupId().equals(favoriteDevice.getDeviceGroupId())))) {
            favoriteDialogFragment = new CustomDialogFragment(getResources().getString(R.string.favorite_dialog_title),
                                                             masterDevice.isInGroup() ? 
                                                             String.format(getResources().getString(R.string.favorite_dialog_disable_group_message), masterDevice.getGroup().getGroupName()) :
                                                             String.format(getResources().getString(R.string.favorite_dialog_disable_device_message), masterDevice.getDeviceNickName()),
                                                             null, false, null, null, null, null, null, false, null, null, null,
                                                             getResources().getString(R.string.cancel),
                                                             getResources().getString(R.string.favorite_dialog_set_button), null, null);
        } else {
            favoriteDialogFragment = new CustomDialogFragment(getResources().getString(R.string.favorite_dialog_title),
                                                             masterDevice.isInGroup() ? 
                                                             String.format(getResources().getString(R.string.favorite_dialog_enable_group_message), masterDevice.getGroup().getGroupName()) :
                                                             String.format(getResources().getString(R.string.favorite_dialog_enable_device_message), masterDevice.getDeviceNickName()),
                                                             null, false, null, null, null, null, null, false, null, null, null,
                                                             getResources().getString(R.string.cancel),
                                                             getResources().getString(R.string.favorite_dialog_set_button), null, null);
        }
        favoriteDialogFragment.setCustomDialogFragmentListener(favoriteDialogListener);
        favoriteDialogFragment.show(getFragmentManager(), "FavoriteMdnFrag");
    }

    /**
     * Passes the old nickname to the dialog along with a single-space argument. The listener reads
     * the new text back from custom_dialog_body_et. The tag EditNickNameFrag is shared with the
     * group dialog.
     */
    private void nickNameButtonAction(String oldNickname) {
        editSimMdnDialogFragment = new CustomDialogFragment(getResources().getString(R.string.edit_dialog_title),
                                                            null, null, false, " " , oldNickname, null, null, null, false, null, null, null,
                                                            getResources().getString(R.string.cancel), getResources().getString(R.string.save), null, null);
        editSimMdnDialogFragment.setCustomDialogFragmentListener(editNickNameDialogListener);
        editSimMdnDialogFragment.show(getFragmentManager(), "EditNickNameFrag");
    }

    private void groupNickNameButtonAction(String oldNickname) {
        // Same dialog shape as the device rename, with the group title. It is wired to
        // editGroupNickNameDialogListener and stored in the same field.
        editSimMdnDialogFragment = new CustomDialogFragment(getResources().getString(R.string.edit_group_dialog_title),
                null, null, false, " " , oldNickname, null, null, null, false, null, null, null,
                getResources().getString(R.string.cancel), getResources().getString(R.string.save), null, null);
        editSimMdnDialogFragment.setCustomDialogFragmentListener(editGroupNickNameDialogListener);
        editSimMdnDialogFragment.show(getFragmentManager(), "EditNickNameFrag");
    }

    /**
     * Opens the delete confirmation for this card's own device. The dialog is stored so
     * onDestroyView can close it.
     */
    private void deleteButtonAction() {
        deleteDialogFragment = new CustomDialogFragment(
          getResources().getString(R.string.delete_dialog_title), getResources().getString(R.string.delete_dialog_message),
          null, false, null, null, null, null, null, false, null, null, null,
          getResources().getString(R.string.cancel),
          getResources().getString(R.string.delete_dialog_delete_button), null, null);

        deleteDialogFragment.setCustomDialogFragmentListener(deleteDialogListener);
        deleteDialogFragment.show(getFragmentManager(), "DeleteFrag");
    }

    /**
     * Group removal reuses the delete message with a remove title and button, and is wired to the
     * listener that reads the stored member ESN.
     */
    private void deleteGroupButtonAction() {
        deleteDialogFragment = new CustomDialogFragment(
                getResources().getString(R.string.remove_from_group),
                getResources().getString(R.string.delete_dialog_message),
                null, false, null, null, null, null, null, false, null, null, null,
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.remove_dialog_remove_button), null, null);

        deleteDialogFragment.setCustomDialogFragmentListener(deleteGropDialogListener);
        deleteDialogFragment.show(getFragmentManager(), "DeleteFrag");
    }

    /**
     * Routes a usage tap by data query type. Types 1 and 2 show a usage instructions dialog; types
     * 3 and 4 start BalanceInquiryRetryService for this ESN with isUsage true or false; any other
     * type does nothing.
     */
    public void usageButtonAction() {
        Intent i;
        int queryType = CommonUILibUtilities.dataQueryType(masterDevice.getDeviceType(), GlobalLibraryValues.getBrand(),
                                                           masterDevice.getInquiryType());
        switch (queryType) {
        case 1:
        case 2:
            CustomDialogFragment instructionDialogFragment = new CustomDialogFragment(
                
                    getResources().getString(R.string.ppe_usage_title),
                    getResources().getString(R.string.ppe_usage_instructions),
                    null, false, null, null, null, null, null, false, null, null, null,
                    getResources().getString(R.string.ok), null, null, null);

            instructionDialogFragment.setCustomDialogFragmentListener(doNothingListener);
            instructionDialogFragment.show(getFragmentManager(), "InstructionFrag");
            break;

        case 3:
            i = new Intent(context, BalanceInquiryRetryService.class);
            i.putExtra("isUsage", true);
            i.putExtra("fromCache", false);
            // saveResult is true only when this device's MIN equals the MIN of the default display
            // ids.
            if (masterDevice.getDeviceMin().equals(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin())) {
                i.putExtra("saveResult", true);
            } else {
                i.putExtra("saveResult", false);
            }
            i.putExtra("esn", masterDevice.getDeviceEsn());
            i.putExtra("widgetCall", false);
            i.putExtra("requestLabel", masterDevice.getDeviceEsn());
            // The receiver's Handler is created on the calling thread, which is the main thread
            // for a click, so onReceiveResult runs there and may touch views. It parses the result
            // and then asks the widget to update.
            i.putExtra("MessageHandler", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    parseBalanceResponse(resultCode, resultData);
                    Intent i = new Intent(context, MyAccountWidget.class);
                    i.setAction("updateActionFromApp");
                    context.sendBroadcast(i, "com.selnonia.generic.myaccountuilibrary.widget.PERMISSION");
                }
            });
            context.startService(i);
            break;

        case 4:
            i = new Intent(context, BalanceInquiryRetryService.class);
            i.putExtra("isUsage", false);
            i.putExtra("fromCache", false);
            if (masterDevice.getDeviceMin().equals(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin())) {
                i.putExtra("saveResult", true);
            } else {
                i.putExtra("saveResult", false);
            }
            i.putExtra("esn", masterDevice.getDeviceEsn());
            i.putExtra("widgetCall", false);
            i.putExtra("requestLabel", masterDevice.getDeviceEsn());
            // Same callback as the usage case. Only isUsage differs between the two service
            // requests.
            i.putExtra("MessageHandler", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    parseBalanceResponse(resultCode, resultData);
                    Intent i = new Intent(context, MyAccountWidget.class);
                    i.setAction("updateActionFromApp");
                    context.sendBroadcast(i, "com.selnonia.generic.myaccountuilibrary.widget.PERMISSION");
                }
            });
            context.startService(i);
            break;
        default:
            break;
        }
    }

    /**
     * A result code of -1 or a missing bundle is dropped. Code 2 fills the remaining data, text
     * and voice values; any other code fills data usage and its balance. The requestLabel sent by
     * usageButtonAction becomes the balance id. The host is updated only while the fragment is
     * attached; a detached fragment discards the result.
     */
    public void parseBalanceResponse(int resultCode, Bundle bundle) {
        CommonUIUtilities.UsageBalance usageBalance = new CommonUIUtilities.UsageBalance();
        if (resultCode != -1 && bundle != null) {
            usageBalance.setId(bundle.getString("requestLabel"));

            if (resultCode == 2) {
                usageBalance.setDataRemaining(bundle.getString("dataBal"));
                usageBalance.setTextRemaining(bundle.getString("smsBal"));
                usageBalance.setMinutesRemaining(bundle.getString("voiceBal"));
                usageBalance.setLastUpdate(bundle.getString("lastUpdate"));
            } else {
                usageBalance.setDataUsage(bundle.getString("dataUsage"));
                usageBalance.setDataUsageBalance(bundle.getString("dataUsageBalance"));
                usageBalance.setLastUpdate(bundle.getString("lastUpdate"));
            }

            if ((HomeActivity) getActivity() != null){
                ((HomeActivity) getActivity()).addUsageBalance(usageBalance);
                ((HomeActivity) getActivity()).refreshGroupDevicePager();
            }
        }
    }

    /**
     * Closing only a showing popup lets handlers call this even when the popup is already gone.
     */
    private void dismissDropdown() {
        if (mDropdown != null && mDropdown.isShowing()) {
            mDropdown.dismiss();
        }
    }

    /**
     * Decides whether purchase and account actions apply, and order matters. A hot flash on a
     * standalone line blocks first; then only the four active and past-due statuses pass; past-due
     * passes only for a reserved line. Example: DEVICE_PASTDUE returns true with reservedLine true
     * and false without it; GROUP_ACTIVE returns true. The status must not be null.
     */
    private boolean isActionsAllowed(String deviceGroupStatus, boolean isGroup, boolean reservedLine,
                                     DeviceFlashMessage deviceFlashMessage) {
        boolean redeemActionAllowed = true;

        if (!isGroup && deviceFlashMessage != null && deviceFlashMessage.getFlashHot()) {
            redeemActionAllowed = false;
        } else if (!deviceGroupStatus.equals("DEVICE_ACTIVE")
                    && !deviceGroupStatus.equals("DEVICE_PASTDUE")
                    && !deviceGroupStatus.equals("GROUP_ACTIVE")
                    && !deviceGroupStatus.equals("GROUP_PASTDUE")) {
            redeemActionAllowed = false;
        } else if (deviceGroupStatus.equals("DEVICE_PASTDUE")
                    || deviceGroupStatus.equals("GROUP_PASTDUE")) {
            if (!reservedLine) {
                redeemActionAllowed = false;
            }
        }

        return redeemActionAllowed;
    }

    /**
     * Only DEVICE_ACTIVE or GROUP_ACTIVE allow reserves, so a past-due line cannot manage reserves
     * even when isActionsAllowed passes it.
     */
    private boolean isReserveActionAllowed(String deviceGroupStatus) {
        boolean reserveAllowed = false;

        if (deviceGroupStatus.equals("DEVICE_ACTIVE")
            || deviceGroupStatus.equals("GROUP_ACTIVE")) {
            reserveAllowed = true;
        }

        return reserveAllowed;
    }

    /**
     * Starts as allowed and applies vetoes, so any single failing rule wins. In a group, an active
     * member of a one-member group, or a one-member group on a one-device account, is kept. A
     * standalone line is kept when it is active with group count 1 for the brand compared, when it
     * is the default device for other brands, or when it is the account's only device.
     */
    private boolean isDeleteActionAllowed(String deviceGroupStatus, boolean isReservedLine, boolean isGroup,
                                     boolean defaultDevice, int groupDeviceCount, int totalNumDevices, String leaseStatus) {
        boolean deleteActionAllowed = true;

        if (isGroup) {
            if (deviceGroupStatus.equals("DEVICE_ACTIVE") && groupDeviceCount == 1) {
                deleteActionAllowed = false;
            }
            if (totalNumDevices == 1 && groupDeviceCount == 1) {
                deleteActionAllowed = false;
            }
        } else {
            if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")) {
                if (deviceGroupStatus.equals("DEVICE_ACTIVE") && groupDeviceCount == 1) {
                    deleteActionAllowed = false;
                }
            } else {
                if (defaultDevice) {
                    deleteActionAllowed = false;
                }
            }
            if (totalNumDevices == 1) {
                deleteActionAllowed = false;
            }
        }

        // Lease codes 1001, 1002 and 1005 block removal only for that same brand. A null or empty
        // lease code skips this check.
        if (GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")
                && leaseStatus != null && !leaseStatus.isEmpty()
                && (leaseStatus.equals("1001") || leaseStatus.equals("1002")
                        || leaseStatus.equals("1005"))) {
            deleteActionAllowed = false;
        }

        return deleteActionAllowed;
    }

}
