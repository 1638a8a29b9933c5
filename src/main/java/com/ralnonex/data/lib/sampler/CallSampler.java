/*
 * Logs call-state changes as CallReport rows, but only when the call-receiver preference is off;
 * otherwise this sampler registers nothing. start attaches a PhoneStateListener to
 * TelephonyManager. Each callback computes an in-call flag, and the insert into CallReportDao runs
 * on the shared thread pool. stop detaches the listener with LISTEN_NONE.
 */
package com.ralnonex.data.lib.sampler;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralnonex.data.lib.model.CallReport;
import com.ralnonex.data.lib.model.dao.CallReportDao;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

import java.util.concurrent.ThreadPoolExecutor;

public class CallSampler extends AbstractSampler {

    private static final String TAG = CallSampler.class.getSimpleName();

    private Context context;

    private TelephonyManager telephonyManager;

    private PhoneStateListener phoneListener;

    private ThreadPoolExecutor threadPoolExecutor;

    public CallSampler(Context context, ThreadPoolExecutor sThreadPool) {

        this.context = context;

        this.threadPoolExecutor = sThreadPool;

        this.telephonyManager = (TelephonyManager) this.context.getSystemService(
                Context.TELEPHONY_SERVICE);

    }

    @Override
    public void start() {

        // The preference is read on every start, so a change to it takes effect at the next start.
        if (!PreferenceUtils.getCallReceiver(context)) {
            
            // listener to monitor the phone call state
            phoneListener = new PhoneStateListener() {
                public void onCallStateChanged(int state, final String incomingNumber) {

                    // Ringing and off-hook both count as in a call, so each report holds one of
                    // two states, INCALL or IDLE.
                    final boolean isInCall = state == TelephonyManager.CALL_STATE_OFFHOOK
                            || state == TelephonyManager.CALL_STATE_RINGING;

                    threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The timestamp is taken when the pool runs the task, not when the
                            // callback fired, so a busy pool shifts it later.
                            CallReport callReport = new CallReport(System.currentTimeMillis(),
                                    isInCall ? CallReport.CallState.INCALL : CallReport.CallState.IDLE);

                            CallReportDao callReportDao = new CallReportDao(context);
                            callReportDao.insert(callReport);

                        }
                    });
                }
            };

            LogUtils.d(TAG, "disable call listener");

            this.telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        }
    }

    @Override
    public void stop() {
        // phoneListener stays null when start skipped registration, and then stop does nothing.
        if (phoneListener != null) {

            this.telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

}
