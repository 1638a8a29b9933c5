/*
 * Sends a list of push-message status entries to the server in the background and reports the
 * outcome to a ResultReceiver supplied by the caller. Each start reads the list and the receiver
 * from the intent extras, starts the shared SpiceManager if it is not running, and queues one
 * SetPushMessageStatusRequest. The listener built for that request keeps the receiver and start id
 * current at that moment. Its callback sends MSG_SUCCESS or MSG_ERROR to that receiver and calls
 * stopSelf with that id, and onDestroy lets the manager stop again.
 */
package com.selnonia.generic.myaccountuilibrary.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.restcommon.CachedSpiceService;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestSetPushMessageStatus;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseEmpty;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.SetPushMessageStatusRequest;

import java.io.IOException;
import java.util.ArrayList;

public class PushMessageStatusService extends Service
{
    public static final int MSG_SUCCESS = 1;
    public static final int MSG_ERROR = -1;
    public static final String MSG_HANDLER = "MessageHandler";
    public static final String MsgPropList = "MsgPropList";

    /**
     * Started on the first onStartCommand and released in onDestroy; every request this service
     * makes runs through it.
     */
    protected SpiceManager spiceManager = new SpiceManager(CachedSpiceService.class);
    protected SelnoniaLogger tfLogger = new SelnoniaLogger("MyAccount.txt");
    private ArrayList<RequestSetPushMessageStatus.SetPushMessageStatus.MessageProperties> msgPropList;
    private ResultReceiver receiver;
    private int lastStartId;
    private Context context;

    public PushMessageStatusService()
    {
        context = this;
   }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Bundle extras = intent.getExtras();
        if (extras != null) {

            // If the intent has no extras, the list and receiver from an earlier start stay in
            // these fields and are sent again.
            msgPropList = intent.getExtras().getParcelableArrayList(PushMessageStatusService.MsgPropList);
            receiver = (ResultReceiver) extras.get(PushMessageStatusService.MSG_HANDLER);
        }
        // Read by the next listener that is created, which ties its stopSelf call to this start.
        lastStartId = startId;

        if (!spiceManager.isStarted()) {
            spiceManager.start(context);
        }

        startRetry(msgPropList);

        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service to resend pending statuses.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Paired with the start in onStartCommand so the manager's service connection is released
        // with this service.
        spiceManager.shouldStop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only used as a started service, so binding returns no interface.
        return null;
    }

    /**
     * Uses the list passed in rather than the field; the SpiceManager must already be started
     * before execute is called.
     */
    public void startRetry(ArrayList<RequestSetPushMessageStatus.SetPushMessageStatus.MessageProperties> msgPropList)
    {
        tfLogger.add(getClass().toString(), "performPushMessageSatus", "");

        SetPushMessageStatusRequest request = new SetPushMessageStatusRequest(msgPropList);

        request.setPriority(50);
        // With no retry policy, a failed call is reported to onRequestFailure once instead of
        // being retried.
        request.setRetryPolicy(null);

        spiceManager.execute(request, new PushMessageStatusService.SetPushMessageStatusListener());
    }

    /**
     * One instance per request; the two fields are copied when it is created, so a later start
     * that replaces receiver or lastStartId does not redirect this request's result.
     */
    private class SetPushMessageStatusListener implements RequestListener<String>
    {
        private final ResultReceiver receiver = PushMessageStatusService.this.receiver;
        private final int startId = lastStartId;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            tfLogger.add(getClass().toString(), "onRequestFailure", spiceException.toString());
            tfLogger.close();

            if (receiver != null) {
                receiver.send(MSG_ERROR, null);
            }
            // stopSelf with an id stops the service only if this was the latest start, so a newer
            // request still in flight keeps it running.
            stopSelf(startId);
        }

        @Override
        public void onRequestSuccess(String result) {

            // A null body is treated as a failure, the same as a network error.
            if (result != null) {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "Result = " + result);

                ObjectMapper mapper = new ObjectMapper();
                // Ignores extra fields in the response body; only the status block is read.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                // If parsing fails, MSG_ERROR is sent here and the service stops. Any exception
                // thrown by the status check below goes to the outer catch.
                try {
                    ResponseEmpty responseEmpty = new ResponseEmpty();
                    try {
                        responseEmpty = mapper.readValue(result.toString(), ResponseEmpty.class);
                    } catch (IOException ex) {
                        if (receiver != null) {
                            receiver.send(MSG_ERROR, null);
                        }
                        stopSelf(startId);
                        tfLogger.close();
                        return;
                    }

                    // A response that parses but is not SUCCESS sends MSG_ERROR; otherwise
                    // MSG_SUCCESS is sent.
                    if (!responseEmpty.getStatus().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        String errorCode = responseEmpty.getStatus().getResponseCode();
                        // A non-numeric code throws here before MSG_ERROR is sent, and the outer
                        // catch then logs it, sends MSG_ERROR and stops the service.
                        Integer responseCode = Integer.parseInt(errorCode);
                        if (receiver != null) {
                            receiver.send(MSG_ERROR, null);
                        }
                    } else if (receiver != null) {
                        receiver.send(MSG_SUCCESS, null);
                    }
                    // Reached for both outcomes of the status check.
                    stopSelf(startId);
                } catch (Exception ex) {
                    tfLogger.add(getClass().toString(), "onRequestSuccess", ex.toString());
                    if (receiver != null) {
                        receiver.send(MSG_ERROR, null);
                    }
                    stopSelf(startId);
                }
                // Closes the logger once after the try block, whichever branch ran; the
                // parse-failure path closes it itself and returns early.
                tfLogger.close();
            }
            else
            {
                tfLogger.add(getClass().toString(), "onRequestSuccess", "result = null");
                tfLogger.close();

                if (receiver != null) {
                    receiver.send(MSG_ERROR, null);
                }
                stopSelf(startId);
            }
        }
    }
}
