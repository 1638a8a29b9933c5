package com.selnonia.generic.myaccountcommonui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.iid.InstanceID;
import com.rallerix.library.BandwidthManager;
import com.selnonia.generic.myaccountcommonui.AppTestSupport;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationDrawerItemCalls;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationViewHolder;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.Urban.UrbanAirshipInstanceIDListenerService;
import com.selnonia.generic.myaccountcommonui.activity.DefaultDeviceNotificationHistoryActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.activity.NotificationHistoryActivity;
import com.selnonia.generic.myaccountcommonui.activity.NotificationPreferenceActivity;
import com.selnonia.generic.myaccountcommonui.activity.UrbanAirshipMessageActivity;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.app.PushMessageStatusService;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import standin.account.AccountServer;

/** Pushes delivered to the manifest's receiver, the inbox by device, one message, preferences. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.start();
        AccountServer.reseed();
    }

    @Test
    public void pushForASeededDeviceLandsInTheInboxAndOpens() {
        HomeActivity home = signedInHome();
        push("m1", "Your refill is due", AppTestSupport.ESN, "Yes");

        assertNotNull(inbox().getMessage("m1"));
        assertEquals(1, shadowOf(notifications()).size());
        // the receipt goes back to the account server
        Intent receipt = receiptService();
        Robolectric.buildService(PushMessageStatusService.class, receipt).create().startCommand(0, 1);
        AppTestSupport.waitFor(() -> AccountServer.get().data().withArray("pushReceipts").size() == 1);
        assertTrue(AccountServer.get().data().withArray("pushReceipts").toString().contains("RESPONSE_DATE"));

        // the inbox, from the drawer: the message sits under the device's nickname and opens
        new NavigationDrawerItemCalls(home).initiateCall(NavigationViewHolder.NOTIFICATION_HISTORY);
        NotificationHistoryActivity history = AppTestSupport.startNext(home, NotificationHistoryActivity.class);
        ExpandableListView list = history.findViewById(R.id.notificationList);
        int group = groups(list).indexOf("Jane's phone");
        assertEquals("My Account", groups(list).get(0));
        assertEquals("Others", groups(list).get(groups(list).size() - 1));
        list.expandGroup(group);
        AppTestSupport.waitFor(() -> list.getCount() > groups(list).size());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("message:m1", open.getDataString());
        assertEquals(UrbanAirshipMessageActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        UrbanAirshipMessageActivity message = Robolectric.buildActivity(UrbanAirshipMessageActivity.class, open).setup().get();
        assertFalse(((TextView) message.findViewById(R.id.ua_msg_timestamp)).getText().toString().isEmpty());
        assertTrue(inbox().getMessage("m1").isRead());
        // a message no longer in the inbox opens an empty screen
        Robolectric.buildActivity(UrbanAirshipMessageActivity.class, open.setData(android.net.Uri.parse("message:gone"))).setup();
    }

    @Test
    public void aDeviceSwitchedOffDropsItsNextPush() {
        HomeActivity home = signedInHome();
        new NavigationDrawerItemCalls(home).initiateCall(NavigationViewHolder.NOTIFICATION_HISTORY);
        NotificationHistoryActivity history = AppTestSupport.startNext(home, NotificationHistoryActivity.class);
        history.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_ua_preference));
        Intent next = shadowOf(history).getNextStartedActivityForResult().intent;
        ActivityController<NotificationPreferenceActivity> prefs = Robolectric.buildActivity(NotificationPreferenceActivity.class, next).setup();
        ListView tags = prefs.get().findViewById(R.id.ua_tag_list);
        ((Switch) tags.getAdapter().getView(0, null, tags).findViewById(R.id.pref_switch)).setChecked(false);
        prefs.pause().stop();
        AppTestSupport.waitFor(() -> AccountServer.get().account(GlobalOauthValues.getAccountId()).path("pushPreferences").toString().contains("false"));

        push("m2", "Data is running low", AppTestSupport.ESN, "No");
        assertNull(inbox().getMessage("m2"));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void pushesForUnknownDevicesAreDeletedAccountPushesKept() {
        signedInHome();
        push("m3", "Not yours", "9999999999", "No");
        assertNull(inbox().getMessage("m3"));
        push("m4", "Account news", GlobalOauthValues.getAccountId(), "No");
        assertNotNull(inbox().getMessage("m4"));
        // a push without text shows nothing but stays in the inbox
        push("m5", null, AppTestSupport.ESN, "No");
        assertNotNull(inbox().getMessage("m5"));
        assertEquals(1, shadowOf(notifications()).size());
        assertNull(receiptService());
    }

    @Test
    public void guestInboxListsTheDefaultDevicesMessages() {
        // a guest whose phone was validated (MIN and serial kept as the app keeps them)
        CommonUIGlobalValues.setValidatedIds(ids(AppTestSupport.MIN, AppTestSupport.ESN));
        push("m8", "Your plan renews tomorrow", AppTestSupport.MIN, "No");
        android.app.Activity login = AppTestSupport.openLogin();
        new NavigationDrawerItemCalls(login).initiateCall(NavigationViewHolder.NOTIFICATION_HISTORY);
        DefaultDeviceNotificationHistoryActivity inbox = AppTestSupport.startNext(login, DefaultDeviceNotificationHistoryActivity.class);
        assertEquals(AppTestSupport.MIN, ((TextView) inbox.findViewById(R.id.deviceTextView)).getText().toString());
        assertEquals(1, ((ListView) inbox.findViewById(R.id.dev_msg_list)).getAdapter().getCount());

        // a favourite device is named by its own MIN, whatever the validated one holds
        CommonUIGlobalValues.setValidatedIds(ids("", ""));
        CommonUIGlobalValues.setFavoriteDevice(ids("3055550199", "990000862471854"));
        inbox = Robolectric.buildActivity(DefaultDeviceNotificationHistoryActivity.class).setup().get();
        assertEquals("3055550199", ((TextView) inbox.findViewById(R.id.deviceTextView)).getText().toString());
    }

    private static CommonUIGlobalValues.DeviceIds ids(String min, String esn) {
        CommonUIGlobalValues.DeviceIds ids = new CommonUIGlobalValues.DeviceIds();
        ids.clearIds();
        ids.setDeviceMin(min);
        ids.setDeviceEsn(esn);
        return ids;
    }

    @Test
    public void channelAndRefreshedTokenReachTheAppAndTheWifiLibrary() throws Exception {
        AppTestSupport.idle();
        assertEquals(UAirship.shared().getPushManager().getChannelId(), GlobalLibraryValues.getChannelId());

        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        assertEquals(UrbanAirshipInstanceIDListenerService.class.getName(),
                app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(UrbanAirshipInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.bx_sender_id), "GCM", null);
        assertEquals(token, BandwidthManager.getInstance().getGcmManager().getDeviceId());
    }

    private HomeActivity signedInHome() {
        AppTestSupport.signIn();
        return AppTestSupport.launchDashboard();
    }

    /** A GCM push as Android hands it to the manifest's receiver. */
    static void push(String id, String alert, String deviceId, String receipt) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        Bundle extras = new Bundle();
        if (alert != null) extras.putString("com.urbanairship.push.ALERT", alert);
        extras.putString("_uamid", id);
        extras.putString("DEVICE_ID", deviceId);
        extras.putString("RECEIPT_REQUEST", receipt);
        app.sendBroadcast(intent.putExtras(extras));
        AppTestSupport.idle();
    }

    /** The receipt service that the app started last, or null. */
    private Intent receiptService() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (PushMessageStatusService.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    private RichPushInbox inbox() {
        return UAirship.shared().getInbox();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) groups.add((String) list.getExpandableListAdapter().getGroup(i));
        return groups;
    }
}
