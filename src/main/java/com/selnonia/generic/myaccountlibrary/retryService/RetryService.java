/*
 * Bound Android service that owns one SpiceManager backed by CachedSpiceService. The manager is
 * started in onCreate and asked to stop in onDestroy. Clients bind, obtain the instance through
 * ServiceBinder.getService, and submit requests with setRequestAndStart.
 */
package com.selnonia.generic.myaccountlibrary.retryService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;

public class RetryService extends Service {
    private SpiceManager spiceManager = new SpiceManager(CachedSpiceService.class);

    @Override
    public void onCreate() {
        super.onCreate();
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new ServiceBinder, and each one points at this same instance.
        return new ServiceBinder();
    }

    public class ServiceBinder extends Binder {
        public RetryService getService() {
            return RetryService.this;
        }
    }

    public void setRequestAndStart(SpiceRequest request, Object requestCacheKey, long cacheExpiryDuration, RequestListener requestListene) {
        // The SpiceManager calls the listener back; RequestServiceBuilder depends on those calls
        // to run its retries.
        spiceManager.execute(request, requestCacheKey, cacheExpiryDuration, requestListene);
    }
}
