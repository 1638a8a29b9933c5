/*
 * Drives a home-screen widget that shows account status for the default device. onUpdate builds a
 * RemoteViews layout for each widget id, shows a setup layout when no MIN or ESN is stored, and
 * otherwise sends a cached ValidateDeviceRequest through a RoboSpice SpiceManager.
 * ValidateDeviceListener parses the JSON answer and fills in number, name, service date and any
 * stored balances. Depending on device status and query type it then shows a message or starts
 * BalanceInquiryRetryService, whose ResultReceiver hands results to parseBalanceResponse. Static
 * context, views, manager and component link these asynchronous steps, so each relies on onUpdate
 * having run first.
 */
package com.selnonia.generic.myaccountuilibrary.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;
import com.selnonia.generic.myaccountlibrary.restcommon.RestConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseValidatedDevice;
import com.selnonia.generic.myaccountlibrary.restrequest.ValidateDeviceRequest;
import com.selnonia.generic.myaccountuilibrary.CommonUILibUtilities;
import com.selnonia.generic.myaccountuilibrary.GlobalUiLibraryValues;
import com.selnonia.generic.myaccountuilibrary.R;
import com.selnonia.generic.myaccountuilibrary.app.BalanceInquiryRetryService;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 * Implementation of a Widget which provides myAccount display functionality.
 * Responsible for updating the widget, by invoking the ValidateDeviceRequest.
 */

public class MyAccountWidget extends AppWidgetProvider {
    /**
     * Tag passed to every tfLogger entry in this class.
     */
    private static final String TAG = "Widget";
    /**
     * Divisor between the two display units: a value at or above 1024 is divided by it and
     * labelled with the gb string, while a smaller value is shown as received with the mb string.
     * For example, 3072 is shown as 3.0.
     */
    private static final int DATA_CONVERSION = 1024;
    /**
     * Started by the first validation request and stopped when that request has answered.
     */
    protected SpiceManager spiceManager = new SpiceManager(CachedSpiceService.class);

    /**
     * Static, so it outlives the provider instance: onUpdate sets it, and the request listener,
     * the balance ResultReceivers and the failure view builder read it later.
     */
    private static Context context;
    /**
     * The RemoteViews that every later step writes into. onUpdate replaces it for each widget id,
     * so asynchronous results land in the copy built for the last id. It is null until onUpdate
     * has run, which setWidgetToastMsg and onReceive check.
     */
    protected static RemoteViews views;
    /**
     * Set by onUpdate; every push of views to the home screen goes through it.
     */
    private static AppWidgetManager appWidgetManager;
    private static int curr_widget_id;
    /**
     * The device nickname, or the group name when the device is in a group, cut to 13 characters
     * plus ".." when longer; it is sent as the Nickname extra of the add-airtime intent.
     */
    private String deviceOrGroupNickName = "";
    /**
     * Ids passed to the last onUpdate, put into the update-button broadcast so that a tap asks for
     * those same ids.
     */
    protected int[] appWidgetIds;
    protected static boolean dataUsage = false;
    /**
     * Logger for request steps, created with the MyAccount.txt name.
     */
    protected SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");

    /**
     * Component for this provider, built in onUpdate after the skip check and used to look up all
     * widget ids whenever views are pushed.
     */
    private static ComponentName thisWidget;

    /**
     * Runs on system update broadcasts, on update-button taps and on the app's updateActionFromApp
     * broadcast. The static fields are written before the skip check, so even a skipped call
     * refreshes the context and manager that later callbacks use.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;

        // When the check returns true, no views are rebuilt.
        if (CommonUILibUtilities.checkToSkipClick()) {
            return;
        }
        thisWidget = new ComponentName(context, MyAccountWidget.class);

        // Iterates over every id currently bound to this provider rather than the appWidgetIds
        // argument; the argument is only stored for the update-button intents.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            // Each pass starts a fresh layout with the balance box hidden, the update button shown
            // and a not-available label in the usage area. These views are not pushed here; the
            // validation callbacks push them later.
            views = new RemoteViews(context.getPackageName(),
                    R.layout.myaccount_widget);

            views.setViewVisibility(R.id.balance_box_label, View.GONE);
            views.setViewVisibility(R.id.balance_layout, View.GONE);
            views.setViewVisibility(R.id.add_airtime_button, View.INVISIBLE);
            views.setViewVisibility(R.id.update_button, View.VISIBLE);
            views.setViewVisibility(R.id.openinapp_button, View.GONE);
            views.setViewVisibility(R.id.usage_layout, View.VISIBLE);
            views.setViewVisibility(R.id.bucket_1_image, View.GONE);
            views.setViewVisibility(R.id.bucket_1, View.GONE);
            views.setViewVisibility(R.id.bucket_1_label2, View.GONE);
            views.setViewVisibility(R.id.widget_toast_msg, View.GONE);

            views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.not_available));
            // The asynchronous validation and balance results are drawn into whichever views this
            // loop set last and pushed to every widget of this provider. The loop does not wait
            // for a request before moving on.
            curr_widget_id = widgetId;

            // Register an onClickListener
            Intent intent1 = new Intent(context, MyAccountWidget.class);
            intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every pass reuse one PendingIntent and
            // overwrite its ids extra. The broadcast returns to this provider with
            // ACTION_APPWIDGET_UPDATE, which super.onReceive routes to onUpdate, so a tap repeats
            // the whole validation.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.update_button, pendingIntent);

            // When both MIN and ESN are empty, no device has been set up. The widget gets the
            // setup layout, which is pushed at once for this id only, and no request is made.
            if (CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin().isEmpty() &&
                    CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn().isEmpty()) {//device has not been setup
                views = new RemoteViews(context.getPackageName(),
                        R.layout.myaccount_widget_setup);
                // Tapping the setup button opens the app's launch activity.
                Intent configIntent = new Intent(context, GlobalUiLibraryValues.getLaunchActivityClass());
                PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
                views.setOnClickPendingIntent(R.id.setup_button, configPendingIntent);
                appWidgetManager.updateAppWidget(widgetId, views);
            } else if (!(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn().isEmpty())) {
                    // With an ESN stored, both identifiers go to the request and the ESN names its
                    // cache entry; otherwise only the MIN is sent and names the entry. The request
                    // is made once per widget id, each time with the same identifiers.
                    performValidateDeviceRequest(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin(),
                            CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn());
            } else {
                        performValidateDeviceRequest(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin(), null);
            }
        }
    }

    /**
     * Every intent, the custom one included, is then passed to super.onReceive, which dispatches
     * the standard widget actions such as ACTION_APPWIDGET_UPDATE to onUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // "updateActionFromApp" lets the app force a refresh, also in a process where no onUpdate
        // has run yet. Any exception during the refresh is reduced to the bi_error message.
        if (intent.getAction().equals("updateActionFromApp")) {
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyAccountWidget.class));
                onUpdate(context, appWidgetManager, appWidgetIds);
            } catch (Exception e) {
                // The error text reaches the screen only if views were built before the exception.
                // Otherwise setWidgetToastMsg does nothing and no push is made.
                setWidgetToastMsg(context.getResources().getString(R.string.bi_error));
                if (views != null) {
                    AppWidgetManager.getInstance(context).updateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MyAccountWidget.class)), views);
                }
            }
        }
        super.onReceive(context, intent);
    }


    /**
     * Nothing is set up when the first widget is added, and nothing is torn down when the last one
     * is removed.
     */
    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Shows msg in the toast text line of the current views. It only changes the RemoteViews, so
     * the caller must push them with updateAppWidget for the text to appear; it does nothing while
     * views is null.
     */
    public void setWidgetToastMsg(String msg) {
        if (views != null) {
            views.setViewVisibility(R.id.widget_toast_msg, View.VISIBLE);
            views.setTextViewText(R.id.widget_toast_msg, msg);
        }
    }

    /**
     * Returns true for any string Double.parseDouble accepts, such as "12" or "0.5". Returns false
     * for null or for text such as "--", the placeholder parseBalanceResponse uses for missing
     * keys.
     */
    private static boolean isNumeric(String value) {
        if (value == null) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Sends ValidateDeviceRequest through the SpiceManager. The answer arrives in a
     * ValidateDeviceListener, which also stops the manager.
     */
    public void performValidateDeviceRequest(String min, String esn) {
        tfLogger.add(TAG, "performValidateDeviceRequest", "min: " + min);

        ValidateDeviceRequest validateRequest = new ValidateDeviceRequest(min, esn);
        validateRequest.setPriority(100);
        String cacheToUse;
        String cachedText = "VALIDATE_DEVICE";
        // The cache key is VALIDATE_DEVICE followed by the ESN, or by the MIN when the ESN is null
        // or empty, so each device gets its own cached answer.
        if (esn == null || esn.isEmpty()) {
            cacheToUse = cachedText + min;
        } else {
            cacheToUse = cachedText + esn;
        }
        // A null retry policy means RoboSpice makes no retries, so a failed attempt goes straight
        // to onRequestFailure.
        validateRequest.setRetryPolicy(null);
        // The manager is started lazily with the static context, so onUpdate must have set that
        // context first.
        if (!spiceManager.isStarted()) {
            spiceManager.start(context);
        }
        // After a successful validation, a cached answer may be served for
        // VALIDATED_DEVICE_CACHE_DURATION. Otherwise a duration of -1, which RoboSpice treats as
        // always expired, forces a network call.
        if (CommonUIGlobalValues.getValidatedDeviceValid()) {
            // The listener keeps the request's createCacheKey value so it can remove that cache
            // entry when the answer is unusable.
            spiceManager.execute(validateRequest, cacheToUse, RestConstants.VALIDATED_DEVICE_CACHE_DURATION.intValue(),
                    new ValidateDeviceListener(validateRequest.createCacheKey()));
        } else {
            spiceManager.execute(validateRequest, cacheToUse, -1L,
                    new ValidateDeviceListener(validateRequest.createCacheKey()));
        }
    }

    /**
     * Returns the widget to its "not available" state and rewires the update button. It uses the
     * static context, views, ids and component left by the last onUpdate.
     */
    public void validateDeviceFailureViews() {

        // Only the usage area is reset here; the number, name, service date and any balance box
        // set earlier stay as they were in views.
        views.setViewVisibility(R.id.add_airtime_button,
                View.INVISIBLE);
        views.setViewVisibility(R.id.usage_layout, View.VISIBLE);
        views.setViewVisibility(R.id.bucket_1_image, View.GONE);
        views.setViewVisibility(R.id.bucket_1, View.GONE);
        views.setViewVisibility(R.id.bucket_1_label2, View.GONE);
        views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.not_available));

        // Register an onClickListener
        Intent intent1 = new Intent(context, MyAccountWidget.class);

        intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        // Uses the same request code 0 and flag as onUpdate, so the update button is rewired to
        // the one shared PendingIntent carrying the latest ids.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.update_button, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
    }

    /**
     * Callback target of the BalanceInquiryRetryService ResultReceivers. Each value is read from
     * resultData and falls back to "--" when the bundle is null or lacks the key. resultCode then
     * picks one of three displays: -1 shows an error message, 2 fills the balance box, and any
     * other code fills the usage area. Every branch ends in one push of views to all widget ids.
     */
    public void parseBalanceResponse(int resultCode, android.os.Bundle resultData) {
        String dataBal = "--";
        if (resultData != null && resultData.containsKey("dataBal")) {
            dataBal = resultData.getString("dataBal");
        }

        String textBal = "--";
        if (resultData != null && resultData.containsKey("smsBal")) {
            textBal = resultData.getString("smsBal");
        }

        String serviceText1 = "--";
        if (resultData != null && resultData.containsKey("serviceEndDate")) {
            serviceText1 = resultData.getString("serviceEndDate");
        }

        String minuteBal = "--";
        if (resultData != null && resultData.containsKey("voiceBal")) {
            minuteBal = resultData.getString("voiceBal");
        }

        // This local string hides the static dataUsage field for the rest of the method.
        String dataUsage = "--";
        if (resultData != null && resultData.containsKey("dataUsage")) {
            dataUsage = resultData.getString("dataUsage");
        }

        String dataUsageBalance = "--";
        if (resultData != null && resultData.containsKey("dataUsageBalance")) {
            dataUsageBalance = resultData.getString("dataUsageBalance");
        }

        String lastUpdate = "--";
        if (resultData != null && resultData.containsKey("lastUpdate")) {
            lastUpdate = resultData.getString("lastUpdate");
        }

        // For -1 the message depends on which key came back. dataUsage gives the usage error;
        // failing that, dataUsageBalance gives the balance error; failing both, the general error
        // is shown. No layout changes are made.
        if (resultCode == -1) {
            if (resultData != null && resultData.containsKey("dataUsage")) {
                setWidgetToastMsg(context.getResources().getString(R.string.bi_usage_error));
            } else if (resultData != null && resultData.containsKey("dataUsageBalance")) {
                setWidgetToastMsg(context.getResources().getString(R.string.bi_balance_error));
            } else {
                setWidgetToastMsg(context.getResources().getString(R.string.bi_error));
            }
        } else if (resultCode == 2) {
            // Code 2: the balance box replaces the usage area.
            views.setViewVisibility(R.id.balance_box_label,
                    View.VISIBLE);
            views.setViewVisibility(R.id.balance_layout,
                    View.VISIBLE);
            views.setViewVisibility(R.id.usage_layout, View.GONE);

            // A colour changes only when the value is numeric and at or below the low threshold.
            // At or below the very-low threshold it turns to the error colour, otherwise to
            // yellow. With thresholds of 500 and 100, a balance of 250 turns yellow and 80 takes
            // the error colour.
            if (isNumeric(dataBal) && Double.parseDouble(dataBal) <= CommonUIGlobalValues.getDataLowThreshold()) {
                if (Double.parseDouble(dataBal) <= CommonUIGlobalValues.getDataVeryLowThreshold()) {
                    views.setTextColor(R.id.data_bal, ContextCompat.getColor(this.context, R.color.color_Error));
                } else {
                    views.setTextColor(R.id.data_bal, ContextCompat.getColor(this.context, R.color.color_Warning_Yellow));
                }
            }
            // Text and minute balances are compared as integers once they pass isNumeric.
            if (isNumeric(textBal) && Integer.parseInt(textBal) <= CommonUIGlobalValues.getSMSLowThreshold()) {
                if (Integer.parseInt(textBal) <= CommonUIGlobalValues.getSMSVeryLowThreshold()) {
                    views.setTextColor(R.id.texts_bal, ContextCompat.getColor(this.context, R.color.color_Error));
                } else {
                    views.setTextColor(R.id.texts_bal, ContextCompat.getColor(this.context, R.color.color_Warning_Yellow));
                }
            }
            if (isNumeric(minuteBal) && Integer.parseInt(minuteBal) <= CommonUIGlobalValues.getMinutesLowThreshold()) {
                if (Integer.parseInt(minuteBal) <= CommonUIGlobalValues.getMinutesVeryLowThreshold()) {
                    views.setTextColor(R.id.minute_bal, ContextCompat.getColor(this.context, R.color.color_Error));
                } else {
                    views.setTextColor(R.id.minute_bal, ContextCompat.getColor(this.context, R.color.color_Warning_Yellow));
                }
            }
            // 9999.9 is shown as the unlimited string rather than a number; any other numeric
            // value is scaled by DATA_CONVERSION.
            if (!dataBal.equals("9999.9")) {
                // Formatting with US symbols keeps a dot as the decimal separator, so
                // Double.valueOf can parse the two-decimal text back. For example, 1536.5 / 1024 =
                // 1.5004..., which formats as 1.50 and is shown as 1.5 because Double.toString
                // drops the trailing zero.
                DecimalFormat df = new DecimalFormat("####0.00", new DecimalFormatSymbols(Locale.US));
                if (isNumeric(dataBal) && Float.parseFloat(dataBal) >= DATA_CONVERSION) {
                    double balance = Double.valueOf(dataBal) / DATA_CONVERSION;
                    balance = Double.valueOf(df.format(balance));
                    views.setTextViewText(R.id.data_bal, Double.toString(balance));
                    views.setTextViewText(R.id.data_bal_unit, context.getResources().getString(R.string.widget_data_gb));
                } else if (isNumeric(dataBal) && Float.parseFloat(dataBal) < DATA_CONVERSION) {
                    views.setTextViewText(R.id.data_bal, dataBal);
                    views.setTextViewText(R.id.data_bal_unit, context.getResources().getString(R.string.widget_data_mb));
                }
            } else {
                views.setTextViewText(R.id.data_bal, context.getResources().getString(R.string.unlimited));
            }
            // 999999 is likewise shown as the unlimited string for texts and minutes; any other
            // value, "--" included, is shown as received.
            if (!textBal.equals("999999")) {
                views.setTextViewText(R.id.texts_bal, textBal);
            } else {
                views.setTextViewText(R.id.texts_bal, context.getResources().getString(R.string.unlimited));
            }
            if (!minuteBal.equals("999999")) {
                views.setTextViewText(R.id.minute_bal, minuteBal);
            } else {
                views.setTextViewText(R.id.minute_bal, context.getResources().getString(R.string.unlimited));
            }
            // The as-of line reuses the toast text view, with lastUpdate appended.
            setWidgetToastMsg(context.getResources().getString(R.string.as_of_text) + lastUpdate);


        } else {
            // Any other code: the usage area replaces the balance box and shows one figure, with
            // the lastUpdate text beneath it.
            views.setViewVisibility(R.id.balance_box_label,
                    View.GONE);
            views.setViewVisibility(R.id.balance_layout,
                    View.GONE);
            views.setViewVisibility(R.id.usage_layout, View.VISIBLE);

            views.setViewVisibility(R.id.bucket_1, View.VISIBLE);
            views.setViewVisibility(R.id.bucket_1_label2, View.VISIBLE);
            DecimalFormat df = new DecimalFormat("####0.00", new DecimalFormatSymbols(Locale.US));

            // Used data takes priority when dataUsage is non-empty; only a null or empty dataUsage
            // falls back to the remaining balance. Both are scaled like the balance: 2048 becomes
            // 2.0 with the gb label, and 500 stays 500 with the mb label.
            if (dataUsage != null && !(dataUsage.isEmpty())) {
                if (Float.parseFloat(dataUsage) >= DATA_CONVERSION) {
                    Double dataUsedInGB = Double.valueOf(dataUsage) / DATA_CONVERSION;
                    dataUsedInGB = Double.valueOf(df.format(dataUsedInGB));
                    views.setTextViewText(R.id.bucket_1, "" + dataUsedInGB);
                    views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_usage_gb_data_str));
                } else {
                    views.setTextViewText(R.id.bucket_1, dataUsage);
                    views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_usage_mb_data_str));
                }
            } else {
                // A remaining balance that is not numeric is shown as it stands, with the mb
                // remaining label.
                if (isNumeric(dataUsageBalance) && Float.parseFloat(dataUsageBalance) >= DATA_CONVERSION) {
                    Double dataRemainingInGB = Double.valueOf(dataUsageBalance) / DATA_CONVERSION;
                    dataRemainingInGB = Double.valueOf(df.format(dataRemainingInGB));
                    views.setTextViewText(R.id.bucket_1, "" + dataRemainingInGB);
                    views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_data_gb_remaining_str));
                } else {
                    views.setTextViewText(R.id.bucket_1, dataUsageBalance);
                    views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_data_mb_remaining_str));
                }
            }
            views.setTextViewText(R.id.bucket_1_label2, lastUpdate);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
    }

    /**
     * listener class for Validate Device request.
     */
    private class ValidateDeviceListener implements RequestListener<String> {
        /**
         * The request's createCacheKey value, removed from the cache when the answer is unusable.
         */
        private String cacheKey;

        public ValidateDeviceListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        /**
         * A network or request failure clears the validated flag, so the next request ignores the
         * cache, and it shows the failure views.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {

            tfLogger.add(TAG, "onRequestFailure", spiceException.toString());
            CommonUIGlobalValues.setValidatedDeviceValid(false);
             validateDeviceFailureViews();
            // Stops the manager started in performValidateDeviceRequest. Both callbacks end this
            // way, so the next request finds it stopped and starts it again.
            spiceManager.shouldStop();
        }

        /**
         * A null body counts as a failure. Otherwise the JSON is mapped with unknown properties
         * ignored, and only a SUCCESS response type fills the widget. Any other type, or any
         * exception while parsing or filling, removes the cached entry, clears the validated flag
         * and shows the failure views, so a bad answer is not served again from cache.
         */
        @Override
        public void onRequestSuccess(String result) {
            if (result == null) {
                tfLogger.add(TAG,
                        " performValidateDeviceRequest: onRequestSuccess", "result = null");
                CommonUIGlobalValues.setValidatedDeviceValid(false);
                validateDeviceFailureViews();
            } else {
                tfLogger.add(TAG,
                        " performValidateDeviceRequest: onRequestSuccess", "Result = " + result);
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                ResponseValidatedDevice validatedDeviceResponse = new ResponseValidatedDevice();
                try {
                    validatedDeviceResponse = objectMapper.readValue(result, ResponseValidatedDevice.class);
                    if (validatedDeviceResponse.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        //Call local validate where necessary based on callback
                        validatedDeviceResponse.validateValidatedDevice();
                        // Setting the flag lets later validations use the cached answer for the
                        // cache duration.
                        CommonUIGlobalValues.setValidatedDeviceValid(true);
                        // The validated ids are stored apart from the default display ids; the
                        // group id is set only for devices in a group.
                        CommonUIGlobalValues.DeviceIds deviceIds = new CommonUIGlobalValues.DeviceIds();
                        deviceIds.setDeviceMin(validatedDeviceResponse.getResponse().getDeviceMin());
                        deviceIds.setDeviceEsn(validatedDeviceResponse.getResponse().getDeviceEsn());
                        deviceIds.setDeviceNickName(validatedDeviceResponse.getResponse().getDeviceNickName());
                        if (validatedDeviceResponse.getResponse().isInGroup()) {
                            deviceIds.setDeviceGroupId(validatedDeviceResponse.getResponse().getGroup().getGroupId());
                        }
                        CommonUIGlobalValues.setValidatedIds(deviceIds);
                        String serviceEndDate =  validatedDeviceResponse.getResponse().getLastDayService();
                        String nickname = validatedDeviceResponse.getResponse().getDeviceNickName();
                        // Names longer than 13 characters are cut to 13 plus "..", so a
                        // 20-character name becomes 15 characters.
                        if (nickname.length() > 13){
                            nickname = nickname.substring(0, 13) + "..";
                        }
                        deviceOrGroupNickName = nickname;
                        String groupName = "";
                        if (validatedDeviceResponse.getResponse().isInGroup()) {
                            groupName = validatedDeviceResponse.getResponse().getGroup().getGroupName();
                            if (groupName.length() > 13){
                                groupName = groupName.substring(0, 13) + "..";
                            }
                            // A group name replaces the nickname both on screen and in the
                            // add-airtime intent.
                            deviceOrGroupNickName = groupName;
                        }
                        String deviceEsn = validatedDeviceResponse.getResponse().getDeviceEsn();
                        String deviceMdn = validatedDeviceResponse.getResponse().getDeviceMin();
                        // The last stored balance is used to redraw values before any fresh query
                        // answers.
                        CommonUIGlobalValues.Balances balances = CommonUIGlobalValues.getLastBalance();
                        // A default MIN longer than nine characters is shown as a phone number:
                        // inserting at 0, 4 and 9 turns 1234567890 into (123) 456-7890. Each
                        // insert position counts the characters already added, and a shorter MIN
                        // leaves the field untouched.
                        if (CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin() != null && CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin().length() > 9) { //set the default number
                            StringBuffer formatNumber = new StringBuffer(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin());
                            formatNumber.insert(0, "(");
                            formatNumber.insert(4, ") ");
                            formatNumber.insert(9, "-");
                            views.setTextViewText(R.id.min_num, formatNumber.toString());
                        }
                        if (validatedDeviceResponse.getResponse().isInGroup()) {
                            views.setTextViewText(R.id.nick_name, groupName);
                        } else {
                            views.setTextViewText(R.id.nick_name, nickname);
                        }
                        views.setTextViewText(R.id.service_text1, serviceEndDate);
                        // low gives yellow and very low gives the error colour; any other result
                        // leaves the colour unchanged.
                        if (CommonUILibUtilities.checkServiceExpiry(serviceEndDate).equals("low")) {
                            views.setTextColor(R.id.service_text1, ContextCompat.getColor(MyAccountWidget.this.context, R.color.color_Warning_Yellow));
                        }
                        if (CommonUILibUtilities.checkServiceExpiry(serviceEndDate).equals("very low")) {
                            views.setTextColor(R.id.service_text1, ContextCompat.getColor(MyAccountWidget.this.context, R.color.color_Error));
                        }

                        // Stored balances are drawn only when they were queried for the default
                        // MIN. Type 2 fills the balance box as parseBalanceResponse does for code
                        // 2, type 1 fills the usage figure, and other types draw nothing.
                        if (balances.getBalanceQueryMdn().equals(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin())) {//Message for the current MIN
                            if (balances.getBalanceType() == 2) {
                                views.setViewVisibility(R.id.balance_box_label,
                                        View.VISIBLE);
                                views.setViewVisibility(R.id.balance_layout,
                                        View.VISIBLE);
                                views.setViewVisibility(R.id.usage_layout, View.GONE);
                                // Uses the same 9999.9 and 999999 unlimited values and the same
                                // DATA_CONVERSION scaling as parseBalanceResponse.
                                if (!balances.getDataBalance().equals("9999.9")) {
                                    DecimalFormat df = new DecimalFormat("####0.00", new DecimalFormatSymbols(Locale.US));

                                    if (balances.getDataBalance() != null && Float.parseFloat(balances.getDataBalance()) >= DATA_CONVERSION) {
                                        double balance = Double.valueOf(balances.getDataBalance()) / DATA_CONVERSION;
                                        balance = Double.valueOf(df.format(balance));
                                        views.setTextViewText(R.id.data_bal, Double.toString(balance));
                                        views.setTextViewText(R.id.data_bal_unit, context.getResources().getString(R.string.widget_data_gb));
                                    } else if (balances.getDataBalance() != null && Float.parseFloat(balances.getDataBalance()) < DATA_CONVERSION) {
                                        views.setTextViewText(R.id.data_bal, balances.getDataBalance());
                                        views.setTextViewText(R.id.data_bal_unit, context.getResources().getString(R.string.widget_data_mb));
                                    }
                                } else {
                                    views.setTextViewText(R.id.data_bal, context.getResources().getString(R.string.unlimited));
                                }
                                if (!balances.getSmsBalance().equals("999999")) {
                                    views.setTextViewText(R.id.texts_bal, balances.getSmsBalance());
                                } else {
                                    views.setTextViewText(R.id.texts_bal, context.getResources().getString(R.string.unlimited));
                                }
                                if (!balances.getMinutesBalance().equals("999999")) {
                                    views.setTextViewText(R.id.minute_bal, balances.getMinutesBalance());
                                } else {
                                    views.setTextViewText(R.id.minute_bal, context.getResources().getString(R.string.unlimited));
                                }
                                setWidgetToastMsg(context.getResources().getString(R.string.as_of_text) + balances.getBalanceQueryDate());

                                // Thresholds are checked after the texts are set, on any non-empty
                                // value, with the same low and very-low rule as
                                // parseBalanceResponse.
                                if (!(balances.getDataBalance().isEmpty()) && Double.parseDouble(balances.getDataBalance()) <= CommonUIGlobalValues.getDataLowThreshold()) {
                                    if (Double.parseDouble(balances.getDataBalance()) <= CommonUIGlobalValues.getDataVeryLowThreshold()) {
                                        views.setTextColor(R.id.data_bal, ContextCompat.getColor(MyAccountWidget.this.context, R.color.color_Error));
                                    } else {
                                        views.setTextColor(R.id.data_bal, ContextCompat.getColor(MyAccountWidget.this.context, R.color.color_Warning_Yellow));
                                    }
                                }
                                if (!(balances.getSmsBalance().isEmpty()) && Double.parseDouble(balances.getSmsBalance()) <= CommonUIGlobalValues.getSMSLowThreshold()) {
                                    if (Double.parseDouble(balances.getSmsBalance()) <= CommonUIGlobalValues.getSMSVeryLowThreshold()) {
                                        views.setTextColor(R.id.texts_bal, ContextCompat.getColor(MyAccountWidget.this.context, R.color.color_Error));
                                    } else {
                                        views.setTextColor(R.id.texts_bal, ContextCompat.getColor(MyAccountWidget.this.context, R.color.color_Warning_Yellow));
                                    }
                                }
                                if (!(balances.getMinutesBalance().isEmpty()) && Double.parseDouble(balances.getMinutesBalance()) <= CommonUIGlobalValues.getMinutesLowThreshold()) {
                                    if (Double.parseDouble(balances.getMinutesBalance()) <= CommonUIGlobalValues.getMinutesVeryLowThreshold()) {
                                        views.setTextColor(R.id.minute_bal, ContextCompat.getColor(MyAccountWidget.this.context, R.color.color_Error));
                                    } else {
                                        views.setTextColor(R.id.minute_bal, ContextCompat.getColor(MyAccountWidget.this.context, R.color.color_Warning_Yellow));
                                    }
                                }
                            } else if (balances.getBalanceType() == 1) {
                                views.setViewVisibility(R.id.balance_box_label,
                                        View.GONE);
                                views.setViewVisibility(R.id.balance_layout,
                                        View.GONE);
                                views.setViewVisibility(R.id.usage_layout, View.VISIBLE);
                                views.setTextViewText(R.id.bucket_1, balances.getDataUsage());
                                views.setTextViewText(R.id.bucket_1_label2, balances.getBalanceQueryDate());
                            }
                        }
                        // Only one of the two statuses is read: the group's master ESN status for
                        // a grouped device, the device status otherwise. The other stays null, so
                        // its branch below is skipped.
                        String deviceGroupStatus = null;
                        String deviceStatus = null;
                        if (validatedDeviceResponse.getResponse().isInGroup()) {
                            deviceGroupStatus = validatedDeviceResponse.getResponse().getGroup().getMasterEsnStatus();
                        } else {
                            deviceStatus = validatedDeviceResponse.getResponse().getDeviceStatus();
                        }
                        String deviceType = validatedDeviceResponse.getResponse().getDeviceType();
                        // Branches are tried in order: inactive group, inactive device, hot flash
                        // message, and only then a balance or usage query. The first three replace
                        // the usage area with a message and start no query.
                        if (deviceGroupStatus != null && !deviceGroupStatus.equals("DEVICE_ACTIVE")) {
                            views.setViewVisibility(R.id.balance_box_label,
                                    View.GONE);
                            views.setViewVisibility(R.id.balance_layout,
                                    View.GONE);
                            views.setViewVisibility(R.id.add_airtime_button,
                                    View.INVISIBLE);
                            views.setViewVisibility(R.id.usage_layout, View.VISIBLE);
                            views.setViewVisibility(R.id.bucket_1_image, View.GONE);
                            views.setViewVisibility(R.id.bucket_1, View.GONE);
                            views.setViewVisibility(R.id.bucket_1_label2, View.GONE);
                            views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_inactive_group_error));

                        } else if (deviceStatus != null && !deviceStatus.equals("DEVICE_ACTIVE")) {
                            views.setViewVisibility(R.id.balance_box_label,
                                    View.GONE);
                            views.setViewVisibility(R.id.balance_layout,
                                    View.GONE);
                            views.setViewVisibility(R.id.add_airtime_button,
                                    View.INVISIBLE);
                            views.setViewVisibility(R.id.usage_layout, View.VISIBLE);
                            views.setViewVisibility(R.id.bucket_1_image, View.GONE);
                            views.setViewVisibility(R.id.bucket_1, View.GONE);
                            views.setViewVisibility(R.id.bucket_1_label2, View.GONE);

                            // Statuses not listed here leave the usage label as it was.
                            if (deviceStatus.equals("DEVICE_NEW") ||
                                    deviceStatus.equals("DEVICE_REFURBISH") ||
                                    deviceStatus.equals("DEVICE_USED") ||
                                    deviceStatus.equals("DEVICE_PASTDUE")) {
                                views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_service_error));
                            } else if (deviceStatus.equals("DEVICE_OTA_PENDING") ||
                                    deviceStatus.equals("DEVICE_ACTIVATION_PROGRESS")) {
                                views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_service_pending_error));
                            } else if (deviceStatus.equals("DEVICE_INACTIVE")) {
                                views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_inactive_error));
                            }
                        } else if (deviceStatus != null && validatedDeviceResponse.getResponse().getDeviceFlashMessage() != null && validatedDeviceResponse.getResponse().getDeviceFlashMessage().getFlashHot()) {
                            // A hot flash message applies only to ungrouped devices, since
                            // deviceStatus is null for groups. The update button is swapped for an
                            // open-in-app button that launches the home activity.
                            views.setViewVisibility(R.id.balance_box_label,
                                    View.GONE);
                            views.setViewVisibility(R.id.balance_layout,
                                    View.GONE);

                            views.setViewVisibility(R.id.usage_layout, View.VISIBLE);
                            views.setViewVisibility(R.id.bucket_1_image, View.GONE);
                            views.setViewVisibility(R.id.bucket_1, View.GONE);
                            views.setViewVisibility(R.id.bucket_1_label2, View.GONE);
                            views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.widget_service_hot_flash));
                            views.setViewVisibility(R.id.update_button,
                                    View.GONE);
                            views.setViewVisibility(R.id.openinapp_button,
                                    View.VISIBLE);
                            Intent tIntent = new Intent(context, GlobalUiLibraryValues.getHomeActivityClass());
                            PendingIntent pendingIntent = PendingIntent.getActivity(MyAccountWidget.this.context, 0, tIntent, 0);
                            views.setOnClickPendingIntent(R.id.openinapp_button, pendingIntent);
                        } else {

                        // Only an active device without a hot flash reaches the query step.
                        // dataQueryType maps device type, brand and inquiry type to a code: 3 asks
                        // the retry service for usage, 4 for the balance, 1 and 2 show
                        // instructions and open the app, and 0 or any other code shows a fixed
                        // message.
                        Intent intent = new Intent(context,
                                BalanceInquiryRetryService.class);
                        switch (CommonUILibUtilities.dataQueryType(validatedDeviceResponse.getResponse().getDeviceType(),
                                GlobalLibraryValues.getBrand(), validatedDeviceResponse.getResponse().getInquiryType())) {
                            case 3: // data usage query
                                // The service reports through the MessageHandler ResultReceiver,
                                // whose Handler is bound to the looper of the thread running this
                                // callback. parseBalanceResponse therefore runs on that thread and
                                // pushes its views later, after this method has pushed its own.
                                intent.putExtra("isUsage", true);
                                intent.putExtra("fromCache", false);
                                intent.putExtra("saveResult", true);
                                intent.putExtra("esn", deviceEsn);
                                intent.putExtra("widgetCall", true);
                                intent.putExtra("requestLabel", deviceEsn);
                                intent.putExtra("MessageHandler", new ResultReceiver(new Handler()) {
                                    protected void onReceiveResult(int resultCode,
                                                                   android.os.Bundle resultData) {
                                        parseBalanceResponse(resultCode, resultData);
                                    }
                                });
                                context.startService(intent);
                                break;
                            // Same extras as case 3, except that isUsage is false.
                            case 4: // data balance query
                                intent.putExtra("isUsage", false);
                                intent.putExtra("fromCache", false);
                                intent.putExtra("saveResult", true);
                                intent.putExtra("esn", deviceEsn);
                                intent.putExtra("widgetCall", true);
                                intent.putExtra("requestLabel", deviceEsn);
                                intent.putExtra("MessageHandler", new ResultReceiver(new Handler()) {
                                    protected void onReceiveResult(int resultCode,
                                                                   android.os.Bundle resultData) {
                                        parseBalanceResponse(resultCode, resultData);
                                    }
                                });
                                context.startService(intent);
                                break;
                            case 1:
                            // Only the usage area and the buttons change here; the data fields and
                            // balance box keep their earlier state.
                            case 2: //PPE Transition
                                views.setViewVisibility(R.id.usage_layout, View.VISIBLE);
                                views.setViewVisibility(R.id.bucket_1_image, View.GONE);
                                views.setViewVisibility(R.id.bucket_1, View.GONE);
                                views.setViewVisibility(R.id.bucket_1_label2, View.GONE);
                                views.setTextViewText(R.id.bucket_1_label1, context.getResources().getString(R.string.ppe_usage_instructions));
                                views.setViewVisibility(R.id.update_button,
                                        View.GONE);
                                views.setViewVisibility(R.id.openinapp_button,
                                        View.VISIBLE);
                                Intent tIntent = new Intent(context, GlobalUiLibraryValues.getHomeActivityClass());
                                PendingIntent pendingIntent = PendingIntent.getActivity(MyAccountWidget.this.context, 0, tIntent, 0);
                                views.setOnClickPendingIntent(R.id.openinapp_button, pendingIntent);
                                break;
                            // Code 0 and unknown codes only add a message; the views are pushed
                            // below along with the rest.
                            case 0:
                                setWidgetToastMsg("Usage/Balance Not Available");
                                break;
                            default:
                                setWidgetToastMsg("Usage/Balance Not Available");
                                break;
                        }
                    }

                        // Register an onClickListener
                        views.setViewVisibility(R.id.add_airtime_button, View.VISIBLE);

                        // Every SUCCESS answer ends here, whichever status branch ran. The
                        // add-airtime button is shown and opens the PIN activity, with the
                        // nickname or group name, the status, the device type and the MIN as
                        // extras.
                        Intent configIntent = new Intent(context, GlobalUiLibraryValues.getReUpWithPinActivityClass());
                        configIntent.setAction("launchedExternally");
                        configIntent.putExtra("Nickname", deviceOrGroupNickName);
                        configIntent.putExtra("PARENT_CLASS", "com.selnonia.generic.myaccountcommonui.activity.HomeActivity");
                        configIntent.putExtra("Calling_Activity", "Login_Activity");

                        if (validatedDeviceResponse.getResponse().isInGroup()) {
                            deviceGroupStatus = validatedDeviceResponse.getResponse().getGroup().getMasterEsnStatus();
                            configIntent.putExtra("Device_Group_Status", deviceGroupStatus);
                        } else {
                            deviceStatus = validatedDeviceResponse.getResponse().getDeviceStatus();
                            configIntent.putExtra("Device_Group_Status", deviceStatus);
                        }
                        configIntent.putExtra("Device_Type", deviceType);

                        // An empty MIN is passed on as an empty string, while a null MIN throws
                        // here and lands in the catch block.
                        if (!deviceMdn.isEmpty()) {
                            configIntent.putExtra("Min", deviceMdn);
                        } else {
                            configIntent.putExtra("Min", "");
                        }
                        configIntent.putExtra("Entered MIN or ESN", "Min");
                        // A random request code keeps this PendingIntent from matching one created
                        // earlier for the same activity. FLAG_UPDATE_CURRENT makes the newest
                        // extras apply if the codes do collide.
                        int requestID = new Random().nextInt();
                        PendingIntent configPendingIntent = PendingIntent.getActivity(context, requestID, configIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(R.id.add_airtime_button, configPendingIntent);
                        // One push of the finished views to all widget ids of this provider.
                        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
                    }else{

                        // Removing the entry stops a non-SUCCESS answer from being returned from
                        // cache on the next request.
                        spiceManager.removeDataFromCache(String.class, cacheKey);

                        tfLogger.add(TAG,
                                " performValidateDeviceRequest: onRequestSuccess", "Response Type: " + validatedDeviceResponse.getCommon().getResponseType());
                        CommonUIGlobalValues.setValidatedDeviceValid(false);
                        validateDeviceFailureViews();
                    }

                } catch (Exception e) {
                    // Any exception thrown between the mapping and the final push ends in the same
                    // failure state as a non-SUCCESS answer.
                    CommonUIGlobalValues.setValidatedDeviceValid(false);
                    spiceManager.removeDataFromCache(String.class, cacheKey);

                    tfLogger.add(TAG, "onRequestSuccess", e.toString());

                    validateDeviceFailureViews();
                }
            }
            // Runs after null, non-SUCCESS, exception and SUCCESS answers alike.
            spiceManager.shouldStop();
        }
    }
}
