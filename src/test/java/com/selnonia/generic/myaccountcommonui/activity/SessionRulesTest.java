package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.selnonia.generic.myaccountcommonui.R;

import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.account.AccountServer;

/** An OTA-pending device resolved, the idle log-off, and the session rules the dashboard's requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        start();
        signIn();
        home = launchDashboard();
    }

    /** The group card's menu offers "Resolve" under a device whose update is pending; it sends the update. */
    @Test
    public void otaPendingDeviceIsResolved() {
        home.findViewById(R.id.device_icon_button).performClick();
        ExpandableListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.expandable_list);
        ExpandableListAdapter rows = menu.getExpandableListAdapter();
        for (int g = 0; g < rows.getGroupCount(); g++) {
            for (int c = 0; "Leo's tablet".equals(rows.getGroup(g)) && c < rows.getChildrenCount(g); c++) {
                Button button = rows.getChildView(g, c, false, null, menu).findViewById(R.id.child_btn);
                if (button.getVisibility() == View.VISIBLE && "Resolve".contentEquals(button.getText())) button.performClick();
            }
        }
        waitFor(() -> !AccountServer.get().device("esn", "990000862471854").path("otaPending").asBoolean());
    }

    @Test
    public void tenIdleMinutesLogOff() {
        home.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(GlobalOauthValues.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(GlobalOauthValues.isLoggedIn());
    }

    @Test
    public void lostTokenSendsTheUserToLogin() {
        GlobalOauthValues.logoff();
        home.performEditNickNameRequest(ESN, MIN, "Work phone");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginPopupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Jane's phone", AccountServer.get().device("esn", ESN).path("nickName").asText());
    }
}
