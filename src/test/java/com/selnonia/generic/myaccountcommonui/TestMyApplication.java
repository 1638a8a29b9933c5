package com.selnonia.generic.myaccountcommonui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;

import org.robolectric.Robolectric;

import java.security.Security;

import standin.keystore.AndroidKeyStore;

/**
 * The app under Robolectric, for the app's tests (their package's robolectric.properties names it;
 * the libraries' tests run under a plain Application): Robolectric hands a bound service
 * only the binder that it was given, so the request service's binder is registered before the
 * app's own start binds its SpiceManager to it. The host has no device key store, so the stand-in
 * for it is added to the JVM's security providers.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        CachedSpiceService service = Robolectric.setupService(CachedSpiceService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, CachedSpiceService.class),
                service.onBind(new Intent(this, CachedSpiceService.class)));
        Security.addProvider(new AndroidKeyStore());
        super.onCreate();
    }
}
