package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CompletedTransactionActivity;
import com.selnonia.generic.myaccountcommonui.activity.ReUpWithStashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountServer;

/** A reserved PIN moved to the top of the reserve and applied now. */
@RunWith(RobolectricTestRunner.class)
public class ReservePinTest {

    @Before
    public void setUp() throws Exception {
        start();
        signIn();
    }

    /** The stand-in's seed again for the tests that follow in this JVM. */
    @After
    public void tearDown() throws Exception {
        AccountServer.reseed();
    }

    private static String firstRow(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.reupstash_dataplan)).getText().toString();
    }

    @Test
    public void reservedPinMovedToTopAndRedeemed() {
        Screens.click(launchDashboard(), R.id.manage_reserve_button);
        ReUpWithStashActivity reserve = Screens.next(ReUpWithStashActivity.class);
        ListView list = reserve.findViewById(R.id.reupstash_list);
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertEquals("$35.0 5 GB of data", firstRow(list));
        list.getChildAt(1).findViewById(R.id.reupstash_moveup).performClick();
        Screens.waitFor(() -> list.getChildCount() == 2 && firstRow(list).equals("$25.0 1 GB of data"));

        Screens.forgetStarted();
        list.getChildAt(0).findViewById(R.id.reupstash_addnow).performClick();
        Screens.takeOffer();
        CompletedTransactionActivity receipt = Screens.next(CompletedTransactionActivity.class);
        assertTrue(Screens.shown(receipt).contains("1 GB of data"));
        assertEquals("205", AccountServer.get().device("esn", ESN).path("servicePlanId").asText());
    }
}
