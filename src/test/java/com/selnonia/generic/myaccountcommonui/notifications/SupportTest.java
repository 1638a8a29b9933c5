package com.selnonia.generic.myaccountcommonui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralnonex.data.lib.receiver.BootReceiver;
import com.selnonia.generic.myaccountcommonui.AppTestSupport;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationDrawerItemCalls;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationViewHolder;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.APNSettingsActivity;
import com.selnonia.generic.myaccountcommonui.activity.MaintenanceActivity;
import com.selnonia.generic.myaccountcommonui.activity.TechnicalSupportActivity;
import com.selnonia.generic.myaccountcommonui.activity.UADeepLinkActivity;
import com.selnonia.generic.myaccountcommonui.activity.WebViewActivity;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import standin.account.AccountServer;

/** Support and more, chat, feedback, maintenance, the collector switch, screen analytics. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.start();
    }

    @After
    public void tearDown() {
        AccountServer.setMaintenance(false);
    }

    @Test
    public void supportDeepLinkOpensEachPage() {
        TechnicalSupportActivity support = AppTestSupport.startNext(deepLink("supportAndMore"), TechnicalSupportActivity.class);
        ListView list = support.findViewById(R.id.techSupportList);
        AppTestSupport.waitFor(() -> list.getCount() == 9);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            list.performItemClick(null, i, 0);
            Intent page = shadowOf(support).getNextStartedActivity();
            opened.add(page.getComponent() != null ? page.getComponent().getShortClassName() : page.getDataString());
            if (i == 0) {
                WebViewActivity faq = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
                assertEquals(CommonUIGlobalValues.getFAQLink(), shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }
        String web = ".activity.WebViewActivity";
        assertEquals(List.of(web, CommonUIGlobalValues.getChatLink(), ".activity.APNSettingsActivity", web, web, web, web, web,
                CommonUIGlobalValues.getPrivacyPolicyUrl()), opened);
    }

    @Test
    public void chatFeedbackAndOtherProductsFromToolbarAndDrawer() {
        TechnicalSupportActivity screen = Robolectric.buildActivity(TechnicalSupportActivity.class, new Intent()).setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.chat_actionbar));
        assertEquals(CommonUIGlobalValues.getChatLink(), shadowOf(screen).getNextStartedActivity().getDataString());

        android.app.Activity login = AppTestSupport.openLogin();
        new NavigationDrawerItemCalls(login).initiateCall(NavigationViewHolder.SHARE_FEEDBACK);
        assertEquals(CommonUIGlobalValues.getFeedbackLink(), shadowOf(login).getNextStartedActivity().getDataString());
        new NavigationDrawerItemCalls(login).initiateCall(NavigationViewHolder.OTHER_PRODUCTS);
        assertEquals(CommonUIGlobalValues.getProductsLink(), shadowOf(login).getNextStartedActivity().getStringExtra("web view url"));
    }

    @Test
    public void maintenanceAnswerShowsTheNotice() {
        AppTestSupport.signIn();
        AccountServer.setMaintenance(true);
        MaintenanceActivity notice = null;
        android.app.Activity home = AppTestSupport.launchHome().get();
        AppTestSupport.waitFor(() -> home.isFinishing());
        notice = AppTestSupport.startNext(home, MaintenanceActivity.class);
        assertEquals(app.getString(R.string.maintenanceUndergoing), ((TextView) notice.findViewById(R.id.announce_text)).getText().toString());
        assertEquals(app.getString(R.string.maintenanceUndergoingDesc), ((TextView) notice.findViewById(R.id.terms_conditions)).getText().toString());
    }

    @Test
    public void newVersionNoticeLinksToTheStore() {
        Intent intent = new Intent(app, MaintenanceActivity.class).putExtra("action", 99999);
        MaintenanceActivity notice = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().get();
        TextView text = notice.findViewById(R.id.terms_conditions);
        ClickableSpan[] link = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("app store", text.getText().subSequence(14, 23).toString());
        link[0].onClick(text);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(notice).getNextStartedActivity().getDataString());
    }

    @Test
    public void everyScreenFollowsTheCrowdXSettingAndReportsItsView() {
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        CommonUIGlobalValues.setCrowdX(false);
        Robolectric.buildActivity(APNSettingsActivity.class, new Intent()).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        CommonUIGlobalValues.setCrowdX(true);
        Robolectric.buildActivity(TechnicalSupportActivity.class, new Intent()).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        List<java.util.Map<String, String>> hits = GoogleAnalytics.getInstance(app).getRecordedHits();
        assertEquals(TechnicalSupportActivity.class.getName(), hits.get(hits.size() - 1).get("&cd"));
    }

    /** Opens myaccount://deeplink/ACTION as a browser or a push would. */
    static UADeepLinkActivity deepLink(String action) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("myaccount://deeplink/" + action));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(UADeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(UADeepLinkActivity.class, view).setup().get();
    }
}
