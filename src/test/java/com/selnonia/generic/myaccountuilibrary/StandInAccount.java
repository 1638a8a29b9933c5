package com.selnonia.generic.myaccountuilibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;
import com.selnonia.generic.myaccountlibrary.restrequest.OauthTokenRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.account.AccountServer;

/**
 * Test plumbing: what MyApplication sets up at start (contexts, activity classes), the account
 * stand-in, CachedSpiceService bound for the SpiceManagers, and the seeded phone made the default.
 */
final class StandInAccount {

    static final String ESN = "356938035643809";
    static final String MIN = "3055550101";

    final Application app = RuntimeEnvironment.getApplication();

    StandInAccount() throws Exception {
        AccountServer.reseed();
        GlobalLibraryValues.setAppContext(app);
        GlobalUiLibraryValues.setAppContext(app);
        GlobalUiLibraryValues.setLaunchActivityClass(Activity.class);
        GlobalUiLibraryValues.setHomeActivityClass(Activity.class);
        GlobalUiLibraryValues.setReUpWithPinActivityClass(Activity.class);
        GlobalUiLibraryValues.setReUpPlansListActivityClass(Activity.class);
        // a new process: no validated-device answer to reuse
        CommonUIGlobalValues.setValidatedDeviceValid(false);
        CachedSpiceService service = Robolectric.setupService(CachedSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CachedSpiceService.class),
                service.onBind(new Intent(app, CachedSpiceService.class)));
    }

    /** The seeded phone's record in the stand-in. */
    ObjectNode phone() {
        return AccountServer.get().device("esn", ESN);
    }

    void makePhoneTheDefault() {
        CommonUIGlobalValues.DeviceIds ids = new CommonUIGlobalValues.DeviceIds();
        ids.setDeviceMin(MIN);
        ids.setDeviceEsn(ESN);
        ids.setDeviceNickName("Jane's phone");
        ids.setDeviceGroupId("5001");
        CommonUIGlobalValues.setFavoriteDevice(ids);
    }

    void signIn() throws Exception {
        GlobalOauthValues.logoff();
        new OauthTokenRequest("jane@example.com", "Sunny#2024", OauthConstants.RONS_TOKEN).loadDataFromNetwork();
    }

    /** Runs the main looper (service binding, listeners, delayed retries) until the condition holds. */
    static void waitFor(BooleanSupplier done) {
        com.selnonia.generic.myaccountcommonui.AppTestSupport.waitFor(done, 500, 30000);
    }
}
