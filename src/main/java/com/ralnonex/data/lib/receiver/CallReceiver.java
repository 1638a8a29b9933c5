/*
 * Turns a call broadcast into a call-state update. It asks TelephonyManager for the current call
 * state, logs the result to the flow file and passes an in-call flag to CallIntentService. The
 * state is read from the system when the broadcast arrives, not from the intent.
 */
package com.ralnonex.data.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralnonex.data.lib.service.CallIntentService;
import com.ralnonex.data.lib.util.FlowFileUtils;

public class CallReceiver extends BroadcastReceiver {

    private static final String TAG = CallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent ends handling before any system query or service call.
        if (intent==null){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {            
            String disconnectCause = intent.getStringExtra("android.telecom.extra.CALL_DISCONNECT_CAUSE");
            String disconnectmessage = intent.getStringExtra("android.telecom.extra.CALL_DISCONNECT_MESSAGE");
            
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int state = tm.getCallState();

        // Ringing counts as in a call along with off-hook, so only CALL_STATE_IDLE gives false.
        boolean isInCall = (state == TelephonyManager.CALL_STATE_OFFHOOK) || (state == TelephonyManager.CALL_STATE_RINGING);

        FlowFileUtils.w(context, "Call: In receiver - is in call = " + isInCall);

        CallIntentService.startCallAction(context, isInCall);
    }
}
