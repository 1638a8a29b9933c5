/*
 * Fetches the remote library configuration while the device is online and applies it, then sends
 * the resulting configuration back to the server. The service is started through a wakeful
 * broadcast, and onHandleIntent always releases that wake lock when it finishes, whether or not
 * the fetch succeeded.
 */
package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralnonex.data.lib.exception.HttpRequestException;
import com.ralnonex.data.lib.helper.ServerHelper;
import com.ralnonex.data.lib.manager.ConfigurationProcessor;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.PhoneUtils;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a separate
 * handler thread.
 */
public class RemoteConfigIntentService extends BaseIntentService {
    private static final String TAG = RemoteConfigIntentService.class.getSimpleName();

    public RemoteConfigIntentService() {
        super("RemoteConfigIntentService");
    }

    /**
     * The intent is only built, not started, and the caller's bundle extras, if any, are copied
     * onto it.
     */
    public static Intent startIntent(Context context, Bundle bundle) {

        Intent intent = new Intent(context, RemoteConfigIntentService.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.d(TAG, "onCreate");

        LogUtils.d(TAG, "in Remote Config");
    }

    @Override
    public void onDestroy() {

        LogUtils.d(TAG, "onDestroy of RemoteConfigIntentService");

        super.onDestroy();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            LogUtils.d(TAG, "in remote config service onStartCommand.");

            Context context = getApplicationContext();

            // When the device is offline, the fetch is skipped entirely, but the wake lock below
            // is still released.
            if (context != null && PhoneUtils.isOnLine(this)) {
                try {
                    JSONObject receivedConfig = ServerHelper.getDataLibConfiguration(context);
                    LogUtils.d(TAG, "Remote configuration " +
                            (receivedConfig != null ? "received." : "receiving failed."));
                    // A null configuration is logged as a failed receive, and nothing is applied
                    // or sent.
                    if (receivedConfig != null) {
                        // The new configuration is applied first, so the configuration sent next
                        // reflects it.
                        ConfigurationProcessor.applyNewConfiguration(context, receivedConfig);
                        LogUtils.d(TAG, "New configuration has been applied");
                        ServerHelper.sendCurrentConfiguration(context);
                        LogUtils.d(TAG, "Current configuration has been sent");
                    }
                } catch (HttpRequestException e) {
                    e.printStackTrace();
                }
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);

        }
    }
}
