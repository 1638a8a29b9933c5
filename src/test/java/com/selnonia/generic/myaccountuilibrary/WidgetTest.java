package com.selnonia.generic.myaccountuilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selnonia.generic.myaccountuilibrary.app.BalanceInquiryRetryService;
import com.selnonia.generic.myaccountuilibrary.widget.MyAccountWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/** The home-screen widget, updated by the system's broadcast and by the app's "updateActionFromApp". */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetTest {

    private static final int WIDGET_ID = 41;
    private StandInAccount account;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        account = new StandInAccount();
        widgets = shadowOf(AppWidgetManager.getInstance(account.app));
        widgets.bindAppWidgetId(WIDGET_ID, new ComponentName(account.app, MyAccountWidget.class));
        // a click or update within five seconds of the last one is ignored (the time is kept for the process)
        com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues.setLastClickTIme(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private void systemUpdate() {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(account.app.getPackageName());
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID});
        account.app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(WIDGET_ID).findViewById(id)).getText().toString();
    }

    private Intent balanceService() {
        for (Intent started : shadowOf(account.app).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(BalanceInquiryRetryService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void withoutADefaultPhoneTheWidgetOffersSetUp() {
        systemUpdate();
        View setup = widgets.getViewFor(WIDGET_ID).findViewById(R.id.setup_button);
        setup.performClick();
        assertEquals(Activity.class.getName(), shadowOf(account.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appRefreshShowsTheDefaultPhoneWithItsBalanceAndAddAirtime() throws Exception {
        account.makePhoneTheDefault();
        account.phone().put("lastDayService", "01-31-2027");
        // a new process: the app's refresh comes before any system update
        Intent fromApp = new Intent(account.app, MyAccountWidget.class).setAction("updateActionFromApp");
        account.app.sendBroadcast(fromApp, "com.selnonia.generic.myaccountuilibrary.widget.PERMISSION");
        StandInAccount.waitFor(() -> balanceService() != null);

        assertEquals("(305) 555-0101", text(R.id.min_num));
        assertEquals("Family", text(R.id.nick_name));
        assertEquals("01-31-2027", text(R.id.service_text1));
        // the widget asks the balance service; run it as Android would
        Intent balance = balanceService();
        assertEquals(StandInAccount.ESN, balance.getStringExtra("esn"));
        ((ObjectNode) account.phone().get("balance")).put("pendingFetches", 0);
        account.signIn();
        Robolectric.buildService(BalanceInquiryRetryService.class, balance).create().startCommand(0, 1);
        StandInAccount.waitFor(() -> text(R.id.texts_bal).equals("995"));
        assertEquals("2.0", text(R.id.data_bal));
        assertEquals("GB", text(R.id.data_bal_unit));
        assertEquals("480", text(R.id.minute_bal));

        widgets.getViewFor(WIDGET_ID).findViewById(R.id.add_airtime_button).performClick();
        Intent addAirtime = shadowOf(account.app).getNextStartedActivity();
        assertEquals(StandInAccount.MIN, addAirtime.getStringExtra("Min"));
        assertEquals("Family", addAirtime.getStringExtra("Nickname"));
    }

    /** Updates with no phone to ask about, one of them dropped as too soon, bind no request service. */
    @Test
    public void updatesWithNothingToAskBindNoRequestService() throws Exception {
        systemUpdate();
        systemUpdate();
        Thread.sleep(1000);
        assertTrue(shadowOf(account.app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void balanceWithAnEmptyDataValueStillShowsTextsAndMinutes() throws Exception {
        account.makePhoneTheDefault();
        Intent fromApp = new Intent(account.app, MyAccountWidget.class).setAction("updateActionFromApp");
        account.app.sendBroadcast(fromApp, "com.selnonia.generic.myaccountuilibrary.widget.PERMISSION");
        StandInAccount.waitFor(() -> balanceService() != null);

        ((ObjectNode) account.phone().get("balance")).put("pendingFetches", 0).put("data", "");
        account.signIn();
        Robolectric.buildService(BalanceInquiryRetryService.class, balanceService()).create().startCommand(0, 1);
        StandInAccount.waitFor(() -> text(R.id.texts_bal).equals("995"));
        assertEquals("480", text(R.id.minute_bal));
    }
}
