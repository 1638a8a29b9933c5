package com.selnonia.generic.myaccountlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import standin.account.AccountServer;

/** Test plumbing: the account stand-in, the app context and a SpiceManager bound to CachedSpiceService. */
final class StandInSpice {

    static final String USER = "jane@example.com";
    static final String PASSWORD = "Sunny#2024";

    final Application app = RuntimeEnvironment.getApplication();
    final SpiceManager spiceManager = new SpiceManager(CachedSpiceService.class);

    StandInSpice() throws Exception {
        AccountServer.reseed();
        GlobalLibraryValues.setAppContext(app);
        GlobalOauthValues.logoff();
        CachedSpiceService service = Robolectric.setupService(CachedSpiceService.class);
        Intent intent = new Intent(app, CachedSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CachedSpiceService.class), service.onBind(intent));
        spiceManager.start(app);
    }

    /** Runs the request on the SpiceManager (cached under key when not null) and waits for its listener. */
    String run(SpiceRequest<String> request, Object key, long expiry) throws SpiceException {
        final Object[] outcome = new Object[1];
        RequestListener<String> listener = new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                outcome[0] = e;
            }

            @Override
            public void onRequestSuccess(String result) {
                outcome[0] = result == null ? "" : result;
            }
        };
        request.setRetryPolicy(null);
        if (key == null) spiceManager.execute(request, listener);
        else spiceManager.execute(request, key, expiry, listener);
        waitFor(() -> outcome[0] != null);
        if (outcome[0] instanceof SpiceException) throw (SpiceException) outcome[0];
        return (String) outcome[0];
    }

    String run(SpiceRequest<String> request) throws SpiceException {
        return run(request, null, 0);
    }

    /** Lets the main looper run (service binding, listener calls) until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier done) {
        com.selnonia.generic.myaccountcommonui.AppTestSupport.waitFor(done, 10, 20000);
    }

    void stop() {
        if (spiceManager.isStarted()) spiceManager.shouldStop();
    }
}
