package com.selnonia.generic.myaccountuilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestSetPushMessageStatus.SetPushMessageStatus.MessageProperties;
import com.selnonia.generic.myaccountuilibrary.app.BalanceInquiryRetryService;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.app.PushMessageStatusService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.account.AccountServer;

/** The balance/usage service and the push receipt service, started by their intents as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RetryServicesTest {

    private StandInAccount account;
    private final Object[] result = new Object[2];
    private final ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            result[0] = resultCode;
            result[1] = resultData;
        }
    };

    @Before
    public void setUp() throws Exception {
        account = new StandInAccount();
        account.signIn();
    }

    private ServiceController<BalanceInquiryRetryService> startBalance(boolean usage) {
        Intent intent = new Intent(account.app, BalanceInquiryRetryService.class);
        intent.putExtra("isUsage", usage);
        intent.putExtra("saveResult", true);
        intent.putExtra("esn", StandInAccount.ESN);
        intent.putExtra("requestLabel", StandInAccount.MIN);
        intent.putExtra("MessageHandler", receiver);
        result[0] = null;
        return Robolectric.buildService(BalanceInquiryRetryService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void balanceIsAskedAgainWhileTheBackEndIsNotReady() {
        ((ObjectNode) account.phone().get("balance")).put("pendingFetches", 2);
        ServiceController<BalanceInquiryRetryService> service = startBalance(false);
        StandInAccount.waitFor(() -> result[0] != null);

        assertEquals(BalanceInquiryRetryService.MSG_BALANCE, result[0]);
        Bundle balance = (Bundle) result[1];
        assertEquals("2048.50", balance.getString("dataBal"));
        assertEquals("995", balance.getString("smsBal"));
        assertEquals(StandInAccount.MIN, balance.getString("requestLabel"));
        assertEquals(2, CommonUIGlobalValues.getLastBalance().getBalanceType());
        assertEquals("480", CommonUIGlobalValues.getLastBalance().getMinutesBalance());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void usageIsAskedAgainWhileTheBackEndIsNotReady() {
        ((ObjectNode) account.phone().get("usage")).put("pendingCalls", 1);
        startBalance(true);
        StandInAccount.waitFor(() -> result[0] != null);

        assertEquals(BalanceInquiryRetryService.MSG_USAGE, result[0]);
        Bundle usage = (Bundle) result[1];
        assertEquals("1024.25", usage.getString("dataUsage"));
        assertEquals(5120, usage.getInt("totaldata"));
        assertEquals(1, CommonUIGlobalValues.getLastBalance().getBalanceType());
        assertEquals("--", CommonUIGlobalValues.getLastBalance().getDataBalance());
    }

    @Test
    public void twoOverlappingLookupsEachAnswerTheirOwnCaller() {
        ((ObjectNode) account.phone().get("balance")).put("pendingFetches", 0);
        ((ObjectNode) account.phone().get("usage")).put("pendingCalls", 0);
        final Object[] first = new Object[1];
        ResultReceiver firstReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                first[0] = resultCode;
            }
        };
        Intent usage = new Intent(account.app, BalanceInquiryRetryService.class);
        usage.putExtra("isUsage", true);
        usage.putExtra("esn", StandInAccount.ESN);
        usage.putExtra("requestLabel", StandInAccount.MIN);
        usage.putExtra("MessageHandler", firstReceiver);
        ServiceController<BalanceInquiryRetryService> service = Robolectric.buildService(BalanceInquiryRetryService.class, usage).create().startCommand(0, 1);
        Intent balance = new Intent(usage).putExtra("isUsage", false).putExtra("MessageHandler", receiver);
        service.withIntent(balance).startCommand(0, 2);
        StandInAccount.waitFor(() -> first[0] != null && result[0] != null);

        assertEquals(BalanceInquiryRetryService.MSG_USAGE, first[0]);
        assertEquals(BalanceInquiryRetryService.MSG_BALANCE, result[0]);
    }

    @Test
    public void pushReceiptReachesTheBackEnd() {
        MessageProperties id = new MessageProperties();
        id.setName("DEVICE_ID");
        id.setValue(StandInAccount.ESN);
        ArrayList<MessageProperties> properties = new ArrayList<MessageProperties>();
        properties.add(id);
        Intent intent = new Intent(account.app, PushMessageStatusService.class);
        intent.putParcelableArrayListExtra("MsgPropList", properties);
        intent.putExtra("MessageHandler", receiver);
        int before = AccountServer.get().data().withArray("pushReceipts").size();
        Robolectric.buildService(PushMessageStatusService.class, intent).create().startCommand(0, 1);
        StandInAccount.waitFor(() -> result[0] != null);

        assertEquals(PushMessageStatusService.MSG_SUCCESS, result[0]);
        assertEquals(before + 1, AccountServer.get().data().withArray("pushReceipts").size());
        assertTrue(AccountServer.get().data().withArray("pushReceipts").toString().contains(StandInAccount.ESN));
    }
}
