/*
 * Runs as a started service that revalidates the device over REST and uses the reply to schedule
 * or show the service-expiry notification. onStartCommand spawns a worker thread that builds a
 * ValidateDeviceRequest from the default display min and esn and submits it through the
 * SpiceManager started in onCreate. ValidateDeviceListener parses the JSON reply. For a successful
 * device without auto refill and with a last service day, it hands the device to
 * LocalNotificationUtil. The shared CommonUIGlobalValues validated-device flag decides whether a
 * cached reply may be reused, and each listener path ends in stopSelf.
 */
package com.selnonia.generic.myaccountuilibrary.LocalNotification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

public class LocalNotificationService extends Service {
    /**
     * The manager is started in onCreate and stopped in onDestroy, so requests can only run
     * between those two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(CachedSpiceService.class);

    public LocalNotificationService() {}

    @Override
    public void onCreate() {
        super.onCreate();
        if (!spiceManager.isStarted())
            spiceManager.start(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        spiceManager.shouldStop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The network work is moved off the main thread, because onStartCommand is called on the
        // main thread.
        doCallValidateServiceOnNonUIThread();
        // Not sticky: if the process is killed after this returns, the system does not recreate
        // the service without a new start request.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * This lock covers only spawning the thread; the synchronized method below serializes the
     * requests themselves on this instance.
     */
    public synchronized void doCallValidateServiceOnNonUIThread() {
        new Thread(new Runnable() {
            public void run() {
                performValidateDeviceRequest(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin(), CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn());
            }
        }).start();
    }

    /******
     * Call API To get latest data
     ********/
    private synchronized void performValidateDeviceRequest(String min, String esn) {

        ValidateDeviceRequest validateDeviceRequest = new ValidateDeviceRequest(min, esn);

        validateDeviceRequest.setPriority(100);
        // With a null retry policy, a failed request is not retried and goes straight to
        // onRequestFailure.
        validateDeviceRequest.setRetryPolicy(null);
        ValidateDeviceListener mValidateDeviceListener = new ValidateDeviceListener(validateDeviceRequest.createCacheKey());
        String cacheKey = "VALIDATE_DEVICE";

        // The key prefers esn and falls back to min: with an empty esn and min "42", the key is
        // "VALIDATE_DEVICE42".
        if (esn.isEmpty()) {
            cacheKey += min;
        } else {
            cacheKey += esn;
        }

        // The flag is set true by the listener after a successful reply. While it is true, a
        // cached reply younger than VALIDATED_DEVICE_CACHE_DURATION can be reused.
        if (CommonUIGlobalValues.getValidatedDeviceValid()) {
            spiceManager.execute(validateDeviceRequest, cacheKey,
                    RestConstants.VALIDATED_DEVICE_CACHE_DURATION, mValidateDeviceListener);
        } else {
            // cached data is always treated as expired
            spiceManager.execute(validateDeviceRequest, cacheKey,
                    -1L, mValidateDeviceListener);
        }
    }


    private class ValidateDeviceListener implements RequestListener<String> {

        private String cacheKey;

        public ValidateDeviceListener(String cacheKey) {
            this.cacheKey = cacheKey;

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationService", "onRequestFailure", spiceException.toString());
            // Clearing the flag makes the next run bypass the cache.
            CommonUIGlobalValues.setValidatedDeviceValid(false);
            stopSelf();
        }

        @Override
        public void onRequestSuccess(String stringResult) {
            // A null body counts as a failure: the cached entry is removed so it is not served
            // again.
            if (stringResult == null) {
                SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationService", "onRequestSuccess", "result = null");
                spiceManager.removeDataFromCache(String.class, cacheKey);
                CommonUIGlobalValues.setValidatedDeviceValid(false);
                stopSelf();

            } else {
                ObjectMapper mapper = new ObjectMapper();
                // Replies carrying fields unknown to ResponseValidatedDevice still parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                ResponseValidatedDevice validatedDeviceResponse = new ResponseValidatedDevice();

                // Any exception lands in the catch below, whether from parsing, a missing common
                // block, validation or the notification call.
                try {
                    validatedDeviceResponse = mapper.readValue(stringResult, ResponseValidatedDevice.class);

                    if (validatedDeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        validatedDeviceResponse.validateValidatedDevice();
                        Device device = validatedDeviceResponse.getResponse();
                        CommonUIGlobalValues.setValidatedDeviceValid(true);
                        // Auto-refill devices and devices without a last service day need no
                        // expiry notice, so the service just stops. The flag stays true because
                        // the reply itself was valid.
                        if (device.getAutoRefill() || (device.getLastDayService() == null || device.getLastDayService().isEmpty())) {
                            stopSelf();
                            return;
                        }

                        LocalNotificationUtil.setAlaramOrShowNotificationFromService(LocalNotificationService.this, device);
                        stopSelf();
                    } else {
                        // A non-success status gets the same treatment as an exception:
                        // notification fallback, cache removal and a cleared flag.
                        LocalNotificationUtil.handleExceptionForNotif(LocalNotificationService.this);

                        SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationService", "Response Type: ", validatedDeviceResponse.getCommon().getResponseType());
                        spiceManager.removeDataFromCache(String.class, cacheKey);
                        CommonUIGlobalValues.setValidatedDeviceValid(false);
                        stopSelf();
                    }
                } catch (Exception e) {
                    LocalNotificationUtil.handleExceptionForNotif(LocalNotificationService.this);
                    SelnoniaLogger.writeLog("_tfAlarmLogger.txt", "LocalNotificationService", "Exception", e.toString());
                    spiceManager.removeDataFromCache(String.class, cacheKey);
                    CommonUIGlobalValues.setValidatedDeviceValid(false);
                    stopSelf();
                }
            }
        }
    }

}
