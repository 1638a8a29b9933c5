/*
 * Looks up either a data-usage summary or a balance for the line given by min and esn, from the
 * network or from the request cache, and passes the resulting fields to the caller's receiver. A
 * balance takes two calls: the first response yields a transaction id, and a second request with
 * that id returns the balances. Each start's settings go from the intent into service fields and
 * then into the listener built for each request, so later callbacks and timed retries keep that
 * start's values even after another start overwrites the fields. The shared receiver field is
 * swapped around each follow-up request so that the new listener inherits the right receiver.
 */
package com.selnonia.generic.myaccountuilibrary.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseDataUsage;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseFetchBalanceInquiry;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseGetBalanceInquiry;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.BalanceInquiryRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.DataUsageRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.FetchBalanceInquiryRequest;

/**
 * Runs one balance or data-usage lookup per start and reports the outcome through the
 * ResultReceiver passed under MSG_HANDLER. A result arrives as MSG_USAGE or MSG_BALANCE with a
 * Bundle; a failure arrives as MSG_ERROR with no Bundle. Certain response codes are retried on a
 * timer, and every other outcome ends the lookup; the service stops once no lookup is pending.
 */
public class BalanceInquiryRetryService extends Service {
    /**
     * Keys of the result Bundle: LAST_UPDATE, SERVICE_END_DATE and REQUEST_LABEL appear in both
     * usage and balance results. DATA_USAGE, DATA_USAGE_BALANCE, TOTAL_DATA and SERVICE_BEGIN_DATE
     * appear only in usage results, and the three *_BAL keys only in balance results.
     */
    public static final String LAST_UPDATE = "lastUpdate";
    public static final String VOICE_BAL = "voiceBal";
    public static final String SMS_BAL = "smsBal";
    public static final String DATA_BAL = "dataBal";
    public static final String DATA_USAGE = "dataUsage";
    public static final String DATA_USAGE_BALANCE = "dataUsageBalance";
    public static final String SERVICE_BEGIN_DATE = "serviceBeginDate";
    public static final String SERVICE_END_DATE = "serviceEndDate";
    public static final String TOTAL_DATA = "totaldata";
    /**
     * Intent extra keys read in onStartCommand; a missing min or esn becomes an empty string, and
     * a missing boolean reads as false.
     */
    public static final String GET_BALANCE_FOR_MIN = "min";
    public static final String GET_BALANCE_FOR_ESN = "esn";
    public static final String CALL_FROM_WIDGET = "widgetCall";
    /**
     * Serves both as an intent extra key and as a result key: the start's label is echoed in every
     * successful Bundle, letting the caller match a result to its request.
     */
    public static final String REQUEST_LABEL = "requestLabel";
    public static final String REQUEST_CACHE = "fromCache";
    public static final String REQUEST_USAGE = "isUsage";
    public static final String SAVE_RESULT = "saveResult";
    /**
     * Milliseconds to wait before a retried lookup is sent again, so 20 seconds.
     */
    private static final int RETRY_DELAY = 20000;
    /**
     * A retry happens only while the counter is below this value, so counters 0 through 4 retry.
     * That allows at most 5 retries after the first attempt and about 100 seconds of waiting in
     * total.
     */
    private static final int RETRY_COUNT = 5;
    /**
     * Extra key under which the caller passes its ResultReceiver.
     */
    public static final String MSG_HANDLER = "MessageHandler";
    public static final int MSG_USAGE = 1;
    public static final int MSG_BALANCE = 2;
    public static final int MSG_ERROR = -1;
    /**
     * Defaults to "-1", the text of MSG_ERROR, when no start has supplied a label yet.
     */
    private String requestLabel = Integer.toString(MSG_ERROR);
    /**
     * These settings belong to the most recent start; when a start's intent has no extras, they
     * keep the previous start's values.
     */
    private boolean isUsage = false;
    private boolean fromCache = false;
    private boolean saveResult = false;
    private String min;
    private String esn;
    private boolean widgetCall;

    /**
     * Receiver of the most recent start. Listeners copy it when they are built, so it must hold
     * the intended receiver at the moment a request is issued.
     */
    private ResultReceiver receiver;

    /**
     * Started on the first start and stopped in onDestroy; every request and cache read goes
     * through it.
     */
    protected SpiceManager spiceManager = new SpiceManager(CachedSpiceService.class);
    protected SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");
    /**
     * Shared by all listeners and replaced on every success, so it holds only the latest result
     * Bundle.
     */
    protected Bundle balanceBundle = null;
    private Context context = this;

    /**
     * Never assigned in this class, so every start begins at attempt 0; the listener fields with
     * the same name shadow it.
     */
    private int retry_counter = 0;
    /**
     * Increased once per start that has an intent, and decreased once when that start's lookup
     * reaches a final result or error. Retries and the follow-up fetch leave it unchanged.
     */
    private int pendingLookups = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no lookup and leaves the pending count unchanged.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // An intent without a label keeps the label of an earlier start.
                if (extras.containsKey(REQUEST_LABEL))
                    requestLabel = extras.getString(REQUEST_LABEL);
                isUsage = extras.getBoolean(REQUEST_USAGE);
                fromCache = extras.getBoolean(REQUEST_CACHE);
                saveResult = extras.getBoolean(SAVE_RESULT);
                min = extras.getString(GET_BALANCE_FOR_MIN);
                if (min == null) {
                    min = "";
                }
                esn = extras.getString(GET_BALANCE_FOR_ESN);
                if (esn == null) {
                    esn = "";
                }
                widgetCall = extras.getBoolean(CALL_FROM_WIDGET);
                // If there is no receiver, the lookup still runs, but sendResult delivers nothing.
                receiver = (ResultReceiver) extras.get(MSG_HANDLER);
            }
            // The manager is started once and stays started across starts until onDestroy.
            if (!spiceManager.isStarted()) {
                spiceManager.start(context);
            }
            pendingLookups++;
            startRetry(min, esn, isUsage, fromCache, widgetCall, requestLabel, retry_counter, saveResult);
        }
        // If the process is killed, the service is not recreated with a null intent, so an
        // interrupted lookup never reports.
        return Service.START_NOT_STICKY;
    }

    /**
     * Issues the first request of a lookup and is also called by timed retries with a higher
     * counter. Balance lookups begin with BalanceInquiryRequest and usage lookups with
     * DataUsageRequest; the listener built here copies the current receiver field.
     */
    public void startRetry(String min, String esn, boolean isUsage, boolean fromCache, boolean widgetCall, String requestLabel, int retry_counter, boolean saveResult) {
        if (!isUsage) {
            tfLogger.add(this.getClass().toString(), "performBalanceInquiryRequest", "min:" + min + " esn:" + esn + " fromCache:" + fromCache + " requestLabel:" + requestLabel + " retry_counter::" + retry_counter + " saveResult:" + saveResult);
            BalanceInquiryRequest balanceInquiryRequest = new BalanceInquiryRequest(min, esn);
            balanceInquiryRequest.setPriority(100);
            // Turns off the request library's automatic retries, so a request is resent only
            // through the response-code timer in the listeners.
            balanceInquiryRequest.setRetryPolicy(null);
            // A widget call always sends the balance request to the network, even with fromCache
            // set. Its listener still gets fromCache true, so a non-success answer then ends in an
            // error without a retry.
            if (!widgetCall && fromCache) {
                // Reads the stored response string without a network call; the duration limits how
                // old a cached entry may be.
                spiceManager.getFromCache(String.class, balanceInquiryRequest.createCacheKey(),
                        RestConstants.BALANCE_INQUIRY_CACHE_DURATION.intValue(), new BalanceInquiryListener(min, esn, balanceInquiryRequest.createCacheKey(), requestLabel, isUsage, fromCache, widgetCall, retry_counter, saveResult));
            } else {
                // A network call whose response is stored under the cache key, so a later
                // fromCache lookup can reuse it.
                spiceManager.execute(balanceInquiryRequest, balanceInquiryRequest.createCacheKey(),
                        RestConstants.BALANCE_INQUIRY_CACHE_DURATION.intValue(), new BalanceInquiryListener(min, esn, balanceInquiryRequest.createCacheKey(), requestLabel, isUsage, fromCache, widgetCall, retry_counter, saveResult));
            }
        } else {
            tfLogger.add(this.getClass().toString(), "performDataUsageRequest", "min:" + min + " esn:" + esn + " fromCache:" + fromCache + " requestLabel:" + requestLabel + " retry_counter::" + retry_counter + " saveResult:" + saveResult);
            DataUsageRequest dataUsageRequest = new DataUsageRequest(min, esn);
            dataUsageRequest.setPriority(100);
            dataUsageRequest.setRetryPolicy(null);
            // Unlike the balance branch, widgetCall plays no part here: fromCache alone chooses
            // the cache.
            if (fromCache) {
                spiceManager.getFromCache(String.class, dataUsageRequest.createCacheKey(),
                        RestConstants.DATA_USAGE_CACHE_DURATION.intValue(), new DataUsageListener(min, esn, dataUsageRequest.createCacheKey(), requestLabel, isUsage, fromCache, widgetCall, retry_counter, saveResult));
            } else {
                spiceManager.execute(dataUsageRequest, dataUsageRequest.createCacheKey(),
                        RestConstants.DATA_USAGE_CACHE_DURATION.intValue(), new DataUsageListener(min, esn, dataUsageRequest.createCacheKey(), requestLabel, isUsage, fromCache, widgetCall, retry_counter, saveResult));
            }
        }
    }

    /**
     * MSG_ERROR always sends a null Bundle whatever is passed, and the two result codes forward
     * the Bundle. Any other code, or a null receiver, sends nothing.
     */
    protected void sendResult(ResultReceiver receiver, int msg, Bundle responseBundle) {
        if (receiver != null) {
            if (msg == MSG_ERROR) {
                receiver.send(MSG_ERROR, null);
            } else if (msg == MSG_USAGE) {
                receiver.send(MSG_USAGE, responseBundle);
            } else  if (msg == MSG_BALANCE) {
                receiver.send(MSG_BALANCE, responseBundle);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; results travel only through the receiver passed with each
        // start.
        return null;
    }

    @Override
    public void onDestroy() {
        // Matches the start in onStartCommand and is skipped when no start with an intent ever
        // arrived.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Ends one lookup. The service stops only when no other start's lookup is pending, because
     * onDestroy stops the request manager and with it every pending listener.
     */
    private void stopSelfWhenIdle() {
        // With two pending lookups, the first to finish leaves 1 and the service keeps running;
        // the second leaves 0 and stops it. The <= test also stops the service if the count was
        // already zero.
        if (--pendingLookups <= 0) {
            stopSelf();
        }
    }

    /**
     * Sets the receiver that newly created listeners pick up and returns the previous one.
     */
    private ResultReceiver swapReceiver(ResultReceiver target) {
        ResultReceiver previous = receiver;
        receiver = target;
        return previous;
    }

    /**
     * Handles the data-usage response for one attempt. Its fields hold the start's settings and
     * receiver from construction, so a later start that changes the service fields does not affect
     * this attempt or its retries.
     */
    private class DataUsageListener implements RequestListener<String> {

        String cacheKey;
        String requestLabel;
        String esn;
        String min;
        boolean isUsage;
        boolean fromCache;
        int retry_counter;
        boolean saveResult;
        boolean widgetCall;
        /**
         * Runs when the listener is constructed and captures whichever receiver the service field
         * holds at that moment.
         */
        private ResultReceiver receiver = BalanceInquiryRetryService.this.receiver;

        public DataUsageListener(String min, String esn, String cacheKey, String requestLabel,
                                 boolean isUsage, boolean fromCache, boolean widgetCall, int retry_counter, boolean saveResult) {
            this.esn = esn;
            this.cacheKey = cacheKey;
            this.requestLabel = requestLabel;
            this.saveResult = saveResult;
            this.min = min;
            this.isUsage = isUsage;
            this.fromCache = fromCache;
            this.widgetCall = widgetCall;
            this.retry_counter = retry_counter;

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport failures are never retried; the lookup ends with an error.
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            tfLogger.close();
            sendResult(receiver, MSG_ERROR, null);
            stopSelfWhenIdle();
        }

        @Override
        public void onRequestSuccess(String result) {
            // A null result from either the network or a cache read counts as a failure, and the
            // cache entry is dropped so that a later cache read does not return it.
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null  RequestLabel:" + requestLabel);
                tfLogger.close();
                spiceManager.removeDataFromCache(String.class, cacheKey);
                sendResult(receiver, MSG_ERROR, null);
                stopSelfWhenIdle();
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result + "  RequestLabel:" + requestLabel);
                ObjectMapper mapper = new ObjectMapper();
                // Response fields that ResponseDataUsage lacks are ignored instead of failing the
                // parse.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                // Any exception from parsing, from reading the common block or from validation
                // reaches the catch below and ends the lookup with an error.
                try {
                    ResponseDataUsage dataUsage = mapper.readValue(result, ResponseDataUsage.class);
                    if (dataUsage.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        dataUsage.validateDataUsage();
                        balanceBundle = new Bundle();
                        balanceBundle.putString(DATA_USAGE, dataUsage.getResponse().getUsage());
                        balanceBundle.putString(DATA_USAGE_BALANCE, dataUsage.getResponse().getBalance());
                        balanceBundle.putString(LAST_UPDATE, dataUsage.getResponse().getLastUpdate());
                        balanceBundle.putInt(TOTAL_DATA, dataUsage.getResponse().getTotalData());
                        balanceBundle.putString(SERVICE_BEGIN_DATE, dataUsage.getResponse().getServiceBeginDate());
                        balanceBundle.putString(SERVICE_END_DATE, dataUsage.getResponse().getServiceEndDate());
                        balanceBundle.putString(REQUEST_LABEL, requestLabel);
                        // The receiver gets the result before the optional saved copy is written.
                        sendResult(receiver, MSG_USAGE, balanceBundle);
                        if (saveResult) {
                            CommonUIGlobalValues.Balances lastBalance = new CommonUIGlobalValues.Balances();
                            // Type 1 marks a usage record; the fetch listener writes type 2 for
                            // balances.
                            lastBalance.setBalanceType(1);
                            //Set balance values to "--" because there are no balance values for dataUsage response
                            lastBalance.setMinutesBalance("--");
                            lastBalance.setSmsBalance("--");
                            lastBalance.setDataBalance("--");

                            lastBalance.setDataUsage(dataUsage.getResponse().getUsage());
                            lastBalance.setDataUsageBalance(dataUsage.getResponse().getBalance());
                            lastBalance.setBalanceQueryMdn(min);
                            lastBalance.setBalanceQueryEsn(esn);
                            lastBalance.setBalanceQueryDate(dataUsage.getResponse().getLastUpdate());
                            CommonUIGlobalValues.setLastBalance(lastBalance);
                        }
                        stopSelfWhenIdle();
                    } else if (fromCache) {
                        receiver.send(MSG_ERROR, null);
                        stopSelfWhenIdle();
                    } else {
                        // The rejected network answer is removed from the cache before any retry
                        // so that cache reads do not serve it.
                        spiceManager.removeDataFromCache(String.class, cacheKey);
                        // 11700 is the response code that is retried
                        if (retry_counter < RETRY_COUNT && dataUsage.getCommon().getResponseCode().equals(String.valueOf(11700))) {
                            // Posts to the main looper, where onStartCommand also runs, so the
                            // swap, the new request and the restore happen with no other start in
                            // between.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Places this listener's receiver in the service field so the
                                    // new listener copies it, then restores the latest start's
                                    // receiver.
                                    ResultReceiver current = swapReceiver(receiver);
                                    // Goes through startRetry, so the first request is repeated;
                                    // pendingLookups is not increased, so the lookup still ends
                                    // with a single decrement.
                                    startRetry(min, esn, isUsage, fromCache, widgetCall, requestLabel, retry_counter + 1, saveResult);
                                    swapReceiver(current);
                                }
                            }, RETRY_DELAY);
                        } else {
                            // Resets only this listener's copy of the counter.
                            retry_counter = 0;
                            receiver.send(MSG_ERROR, null);
                            stopSelfWhenIdle();
                            //no more retry ends service
                        }
                    }
                } catch (Exception e) {
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    spiceManager.removeDataFromCache(String.class, cacheKey);
                    sendResult(receiver, MSG_ERROR, null);
                    stopSelfWhenIdle();
                }
                // Runs after both the normal path and the error path of the parse.
                tfLogger.close();
            }
        }
    }

    /**
     * Handles the first balance response. On success it does not end the lookup but issues the
     * fetch request with the returned transaction id, carrying the same settings and retry
     * counter.
     */
    private class BalanceInquiryListener implements RequestListener<String> {

        private String cacheKey;
        private String min;
        private String esn;
        String requestLabel;
        private boolean isUsage;
        private boolean fromCache;
        private int retry_counter;
        private boolean widgetCall;
        private boolean saveResult;
        private ResultReceiver receiver = BalanceInquiryRetryService.this.receiver;

        public BalanceInquiryListener(String min, String esn, String cacheKey, String requestLabel,
                                      boolean isUsage, boolean fromCache, boolean widgetCall, int retry_counter, boolean saveResult) {
            this.min = min;
            this.esn = esn;
            this.cacheKey = cacheKey;
            this.requestLabel = requestLabel;
            this.isUsage = isUsage;
            this.fromCache = fromCache;
            this.widgetCall = widgetCall;
            this.saveResult = saveResult;
            this.retry_counter = retry_counter;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            tfLogger.close();
            sendResult(receiver, MSG_ERROR, null);
            stopSelfWhenIdle();
        }

        @Override
        public void onRequestSuccess(String result) {
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null  RequestLabel" + requestLabel);
                tfLogger.close();
                spiceManager.removeDataFromCache(String.class, cacheKey);
                sendResult(receiver, MSG_ERROR, null);
                stopSelfWhenIdle();
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result + "  RequestLabel" + requestLabel);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseGetBalanceInquiry balanceInquiryResponse = mapper.readValue(result, ResponseGetBalanceInquiry.class);
                    // Verify Response
                    if (balanceInquiryResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        balanceInquiryResponse.validateBalanceInquiry();
                        // Make a balance inquiry - FetchBalanceInquiry Service
                        int transaction_id = balanceInquiryResponse.getResponse().getTrans_id();
                        // Makes the fetch listener inherit this listener's receiver rather than
                        // one set by a later start, then restores the field.
                        ResultReceiver current = swapReceiver(receiver);
                        performFetchBalanceInquiryRequest(min, esn, transaction_id, requestLabel, isUsage, fromCache, widgetCall, retry_counter, saveResult);
                        swapReceiver(current);
                    } else {
                        // Drops the rejected answer from the cache, so a later cache read issues
                        // no fetch for it.
                        spiceManager.removeDataFromCache(String.class, cacheKey);
                        sendResult(receiver, MSG_ERROR, null);
                        stopSelfWhenIdle();
                    }

                } catch (Exception e) {
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    spiceManager.removeDataFromCache(String.class, cacheKey);
                    sendResult(receiver, MSG_ERROR, null);
                    stopSelfWhenIdle();
                }
                tfLogger.close();
            }
        }
    }

    /**
     * Second balance step: asks for the balances of one transaction. It chooses between cache and
     * network by the same widgetCall rule as the first step, so a cached lookup reads both steps
     * from the cache.
     */
    public void performFetchBalanceInquiryRequest(String min, String esn, int transactionId,
                                                  String requestLabel, boolean isUsage, boolean fromCache, boolean widgetCall, int retry_counter, boolean saveResult) {
        tfLogger.add(this.getClass().toString(), "performFetchBalanceInquiryReqeust", "min:" + min + " fromCache:" + fromCache + " requestLabel:" + requestLabel + " retry_counter::" + retry_counter + " saveResult:" + saveResult);
        FetchBalanceInquiryRequest fetchBalanceInquiryRequest = new FetchBalanceInquiryRequest(min, esn, transactionId);
        fetchBalanceInquiryRequest.setPriority(100);
        // As in startRetry, resending is left to the response-code timer in the listener.
        fetchBalanceInquiryRequest.setRetryPolicy(null);
        if (!widgetCall && fromCache) {
            spiceManager.getFromCache(String.class, fetchBalanceInquiryRequest.createCacheKey(),
                    RestConstants.BALANCE_INQUIRY_CACHE_DURATION.intValue(), new FetchBalanceInquiryListener(min, esn, fetchBalanceInquiryRequest.createCacheKey(), requestLabel, isUsage, fromCache, widgetCall, retry_counter, saveResult));
        } else {
            spiceManager.execute(fetchBalanceInquiryRequest, fetchBalanceInquiryRequest.createCacheKey(),
                    RestConstants.BALANCE_INQUIRY_CACHE_DURATION.intValue(), new FetchBalanceInquiryListener(min, esn, fetchBalanceInquiryRequest.createCacheKey(), requestLabel, isUsage, fromCache, widgetCall, retry_counter, saveResult));
        }
    }

    /**
     * Handles the final balance response; this is where a balance lookup ends or is scheduled for
     * a retry.
     */
    private class FetchBalanceInquiryListener implements RequestListener<String> {
        private String cacheKey;
        private String min;
        private String esn;
        private boolean isUsage;
        private boolean fromCache;
        private int retry_counter;
        private String requestLabel;
        private boolean widgetCall;
        private boolean saveResult;
        /**
         * Captures the receiver that the service field held when performFetchBalanceInquiryRequest
         * built this listener.
         */
        private ResultReceiver receiver = BalanceInquiryRetryService.this.receiver;

        public FetchBalanceInquiryListener(String min, String esn, String cacheKey, String requestLabel, boolean isUsage, boolean fromCache, boolean widgetCall, int retry_counter, boolean saveResult) {
            this.min = min;
            this.esn = esn;
            this.cacheKey = cacheKey;
            this.requestLabel = requestLabel;
            this.isUsage = isUsage;
            this.fromCache = fromCache;
            this.widgetCall = widgetCall;
            this.saveResult = saveResult;
            this.retry_counter = retry_counter;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(this.getClass().toString(), "onRequestFailure", spiceException.toString());
            tfLogger.close();
            // A failed fetch is not retried, even though some fetch response codes are.
            sendResult(receiver, MSG_ERROR, null);
            stopSelfWhenIdle();
        }

        @Override
        public void onRequestSuccess(String result) {
            if (result == null) {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "result = null  RequestLabel:" + requestLabel);
                tfLogger.close();
                // Clearing the entry keeps a later cache read from returning the same empty
                // answer.
                spiceManager.removeDataFromCache(String.class, cacheKey);
                sendResult(receiver, MSG_ERROR, null);
                stopSelfWhenIdle();
            } else {
                tfLogger.add(this.getClass().toString(), "onRequestSuccess", "Result = " + result + "  RequestLabel:" + requestLabel);
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    ResponseFetchBalanceInquiry fetchBalanceInquiryResponse = mapper.readValue(result, ResponseFetchBalanceInquiry.class);

                    if (fetchBalanceInquiryResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        fetchBalanceInquiryResponse.validateFetchBalanceInquiry();
                        // Replaces the shared Bundle, so any earlier usage or balance Bundle is no
                        // longer held by the service.
                        balanceBundle = new Bundle();
                        balanceBundle.putString(VOICE_BAL, fetchBalanceInquiryResponse.getResponse().getVoice_bal());
                        balanceBundle.putString(SMS_BAL, fetchBalanceInquiryResponse.getResponse().getSms_bal());
                        balanceBundle.putString(DATA_BAL, fetchBalanceInquiryResponse.getResponse().getData_bal());
                        balanceBundle.putString(LAST_UPDATE, fetchBalanceInquiryResponse.getResponse().getTransactionDate());
                        balanceBundle.putString(SERVICE_END_DATE, fetchBalanceInquiryResponse.getResponse().getService_enddate());
                        balanceBundle.putString(REQUEST_LABEL, requestLabel);
                        sendResult(receiver, MSG_BALANCE, balanceBundle);
                        if (saveResult) {
                            CommonUIGlobalValues.Balances lastBalance = new CommonUIGlobalValues.Balances();
                            // Type 2 marks a balance record, matching type 1 for usage.
                            lastBalance.setBalanceType(2);
                            lastBalance.setMinutesBalance(fetchBalanceInquiryResponse.getResponse().getVoice_bal());
                            lastBalance.setSmsBalance(fetchBalanceInquiryResponse.getResponse().getSms_bal());
                            lastBalance.setDataBalance(fetchBalanceInquiryResponse.getResponse().getData_bal());

                            //Set usage values to "--" because there are no usage values for balance response
                            lastBalance.setDataUsage("--");
                            lastBalance.setDataUsageBalance("--");

                            lastBalance.setBalanceQueryMdn(min);
                            lastBalance.setBalanceQueryEsn(esn);
                            lastBalance.setBalanceQueryDate(fetchBalanceInquiryResponse.getResponse().getTransactionDate());
                            CommonUIGlobalValues.setLastBalance(lastBalance);
                        }
                        // Ends the lookup; the counter reset after it affects only this listener's
                        // copy.
                        stopSelfWhenIdle();
                        retry_counter = 0;
                    } else if (fromCache) {
                        sendResult(receiver, MSG_ERROR, null);
                        stopSelfWhenIdle();
                    } else {
                        // Removes the rejected answer before any retry so the retried lookup
                        // cannot read it from the cache.
                        spiceManager.removeDataFromCache(String.class, cacheKey);
                        // 12600 and 12650 are the response codes that are retried
                        if (retry_counter < RETRY_COUNT && (fetchBalanceInquiryResponse.getCommon().getResponseCode().equals(String.valueOf(12600)) ||
                                fetchBalanceInquiryResponse.getCommon().getResponseCode().equals(String.valueOf(12650)))) {
                            // Retried codes restart the whole two-step balance lookup through
                            // startRetry, so the retry asks again for a fresh transaction id.
                            // Example: code 12650 at counter 0 waits 20 seconds and retries with
                            // counter 1.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Same swap as in the usage retry: the repeated first request
                                    // inherits this listener's receiver, and then the field is
                                    // restored.
                                    ResultReceiver current = swapReceiver(receiver);
                                    startRetry(min, esn, isUsage, fromCache, widgetCall, requestLabel, retry_counter + 1, saveResult);
                                    swapReceiver(current);
                                }
                            }, RETRY_DELAY);
                        } else {
                            retry_counter = 0;
                            sendResult(receiver, MSG_ERROR, null);
                            stopSelfWhenIdle();
                            //no more retry ends service
                        }
                    }

                } catch (Exception e) {
                    tfLogger.add(this.getClass().toString(), "onRequestSuccess", e.toString());
                    // A response that cannot be parsed or validated is dropped from the cache so a
                    // later cache read fails fresh instead of returning it.
                    spiceManager.removeDataFromCache(String.class, cacheKey);
                    sendResult(receiver, MSG_ERROR, null);
                    stopSelfWhenIdle();
                }
                tfLogger.close();
            }
        }
    }
}
