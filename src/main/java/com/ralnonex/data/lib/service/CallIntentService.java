package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.model.CallReport;
import com.ralnonex.data.lib.model.CallScan;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.model.dao.CallReportDao;
import com.ralnonex.data.lib.model.dao.CallScanDao;
import com.ralnonex.data.lib.model.dao.SnapshotDao;
import com.ralnonex.data.lib.util.BuilderUtils;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

import java.util.Collections;

/**
 * Handles the call state that CallReceiver reads: each change is stored as a CallReport; a call
 * start is remembered, and when the phone goes idle after a call a CallScan from the call's start
 * to now is stored with a snapshot, then an upload is requested.
 */
public class CallIntentService extends BaseIntentService {

    private static final String TAG = CallIntentService.class.getSimpleName();
    private static final String CALL_ACTION = "com.ralnonex.data.lib.action.CALL";
    private static final String IS_IN_CALL = "IS_IN_CALL";

    public CallIntentService() {
        super("CallIntentService");
    }

    public static void startCallAction(Context context, boolean isInCall) {
        Intent intent = new Intent(context, CallIntentService.class);
        intent.setAction(CALL_ACTION);
        intent.putExtra(IS_IN_CALL, isInCall);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !CALL_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean isInCall = intent.getBooleanExtra(IS_IN_CALL, false);
        CallReportDao callReportDao = new CallReportDao(this);
        CallReport last = callReportDao.getLast();
        boolean wasInCall = last != null && last.getCallState() == CallReport.CallState.INCALL;

        callReportDao.insert(new CallReport(System.currentTimeMillis(),
                isInCall ? CallReport.CallState.INCALL : CallReport.CallState.IDLE));

        if (isInCall && !wasInCall) {
            PreferenceUtils.setCallScanServiceStart(this);
        } else if (!isInCall && wasInCall) {
            CallScan callScan = new CallScan();
            BaseScanService.fillScan(this, callScan, TriggerType.CALL);
            callScan.setStartTime(PreferenceUtils.getCallScanServiceStart(this));
            callScan.setEndTime(System.currentTimeMillis());
            callScan.setFormatVersion(getString(R.string.config_data_format_version));
            Snapshot snapshot = BuilderUtils.generateSnapshot(this, Snapshot.Reason.INIT);
            snapshot.setScanId(callScan.getScanId());
            BaseScanService.completeScan(callScan, snapshot);
            callScan.setStoppedReason(Scan.StoppedType.NORMAL);
            new CallScanDao(this).insert(callScan);
            new SnapshotDao(this).insertMany(Collections.singletonList(snapshot));
            PreferenceUtils.setCallScanServiceEnd(this);
            LogUtils.d(TAG, "call scan stored: " + callScan.getScanId());
            ServerIntentService.startActionUpload(this);
        }
    }
}
