package com.ralnonex.data.lib.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.ralnonex.data.lib.R;
import com.ralnonex.data.lib.helper.ServiceHelper;
import com.ralnonex.data.lib.manager.SamplerManager;
import com.ralnonex.data.lib.model.Scan;
import com.ralnonex.data.lib.model.Snapshot;
import com.ralnonex.data.lib.model.TelephonyNetworkType;
import com.ralnonex.data.lib.model.TriggerType;
import com.ralnonex.data.lib.sampler.AbstractSampler;
import com.ralnonex.data.lib.util.LogUtils;
import com.ralnonex.data.lib.util.ParameterUtils;
import com.ralnonex.data.lib.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan engine behind ScanService and DataThroughputScanService. A START command with an
 * accepted trigger starts one scan: the samplers gather reports and snapshots until the trigger's
 * timeout, a STOP command for the same trigger, or the subclass stops the service; the scan and its
 * snapshots are then saved and an upload is requested. Commands arrive as the enum names in the
 * extras "EXTRA_TRIGGER_TYPE" and "EXTRA_ACTION".
 */
public abstract class BaseScanService extends Service {

    private static final String CHANNEL_ID = "com.ralnonex.data.lib.scan";

    public enum Action {
        START,
        STOP
    }

    public enum Status {
        IDLE,
        RUNNING,
        FINISHED
    }

    /**
     * The scan being built; null until a scan starts.
     */
    protected Scan scan;

    private final List<Snapshot> snapshots = new ArrayList<>();
    private SamplerManager samplerManager;
    private CountDownTimer countDownTimer;
    private Status status = Status.IDLE;
    private Scan.StoppedType stoppedType = Scan.StoppedType.NORMAL;
    private boolean finalized;

    protected abstract int getNotificationIcon();

    protected abstract boolean acceptedTrigger(TriggerType triggerType);

    protected abstract Class<?> getClassScanService();

    abstract String getServiceTag();

    abstract int getNotificationId();

    abstract Scan createScan();

    protected abstract void saveScan();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TriggerType triggerType = null;
        Action action = null;
        if (intent != null) {
            String trigger = intent.getStringExtra("EXTRA_TRIGGER_TYPE");
            String command = intent.getStringExtra("EXTRA_ACTION");
            if (TriggerType.contains(trigger) && command != null) {
                triggerType = TriggerType.valueOf(trigger);
                action = Action.valueOf(command);
            }
        }

        if (action == Action.START && acceptedTrigger(triggerType)) {
            if (status == Status.IDLE) {
                if (ServiceHelper.checkBatteryLevel(this)) {
                    prepareScan(intent);
                    onRun(intent);
                } else {
                    LogUtils.d(getServiceTag(), "battery too low, no scan");
                    stopSelf();
                }
            } else {
                LogUtils.d(getServiceTag(), "a scan is already running, " + triggerType + " ignored");
            }
        } else if (action == Action.STOP && scan != null && scan.getTriggeredBy() == triggerType) {
            LogUtils.d(getServiceTag(), "stop requested by " + triggerType);
            stopSelf();
        } else if (status == Status.IDLE) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Creates the scan with the device, app and network state at its start.
     */
    protected void prepareScan(Intent intent) {
        TriggerType triggerType = TriggerType.valueOf(intent.getStringExtra("EXTRA_TRIGGER_TYPE"));
        scan = createScan();
        fillScan(this, scan, triggerType);
        scan.setFormatVersion(getString(R.string.config_data_format_version));
        snapshots.clear();
        stoppedType = Scan.StoppedType.NORMAL;
        finalized = false;
        status = Status.RUNNING;
        showNotification();
    }

    /**
     * Starts the samplers and the trigger's timeout.
     */
    public void onRun(Intent intent) {
        samplerManager = new SamplerManager(this, new AbstractSampler.NewSnapshotListener() {
            @Override
            public void onNewSnapshot(Snapshot snapshot) {
                addSnapshot(snapshot);
            }
        });
        samplerManager.initializeAndStart();

        long timeout = scan.getTriggeredBy().getTimeoutInMilis(this);
        countDownTimer = new CountDownTimer(timeout, timeout) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogUtils.d(getServiceTag(), "scan timeout reached");
                stopSelf();
            }
        }.start();
    }

    private void addSnapshot(Snapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        synchronized (snapshots) {
            if (snapshots.size() < PreferenceUtils.getMaxSnapshots(this)) {
                snapshot.setScanId(scan.getScanId());
                snapshots.add(snapshot);
                PreferenceUtils.incrementNumberOfSnapshots(this);
            }
        }
    }

    /**
     * Stops the samplers, completes the scan from its last snapshot, saves it and asks for an
     * upload.
     */
    protected void finalizeScan(Scan.StoppedType stoppedType) {
        if (samplerManager != null) {
            samplerManager.stop();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        scan.setEndTime(System.currentTimeMillis());
        scan.setStoppedReason(stoppedType);
        Snapshot last = null;
        synchronized (snapshots) {
            if (!snapshots.isEmpty()) {
                last = snapshots.get(snapshots.size() - 1);
            }
        }
        if (last != null) {
            completeScan(scan, last);
        }
        saveScan();
        PreferenceUtils.incrementCompleteScans(this);
        ServerIntentService.startActionUpload(this);
    }

    @Override
    public void onDestroy() {
        if (scan != null && !finalized) {
            finalized = true;
            finalizeScan(stoppedType);
        }
        status = Status.IDLE;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getNotificationId());
        super.onDestroy();
    }

    protected CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    protected void setStatus(Status status) {
        this.status = status;
    }

    protected void setStoppedType(Scan.StoppedType stoppedType) {
        this.stoppedType = stoppedType;
    }

    protected List<Snapshot> getSnapshots() {
        synchronized (snapshots) {
            return new ArrayList<>(snapshots);
        }
    }

    /**
     * A notification tells of the running scan only when notifications are enabled.
     */
    private void showNotification() {
        if (!PreferenceUtils.areNotificationsEnabled(this)) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Network measurements",
                    NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(getNotificationId(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getServiceTag())
                .setOngoing(true)
                .build());
    }

    /**
     * Sets a new scan's id, start time, trigger and the device, app and network values.
     */
    static void fillScan(Context context, Scan scan, TriggerType triggerType) {
        scan.setScanId(ParameterUtils.generateUUID());
        scan.setStartTime(System.currentTimeMillis());
        scan.setTriggeredBy(triggerType);
        scan.setUserId(ParameterUtils.getUserEmail(context));
        scan.setImei(ParameterUtils.getImei(context));
        scan.setModel(Build.MODEL);
        scan.setOsVersion(Build.VERSION.RELEASE);
        scan.setDeviceType("ANDROID");
        scan.setManufacturer(Build.MANUFACTURER);
        scan.setPhoneType(ParameterUtils.getPhoneType(context));
        scan.setAppId(ParameterUtils.getPackageName(context));
        scan.setAppVersion(ParameterUtils.getAppVersion(context));
        scan.setSdkVersion(ParameterUtils.getSdkVersion());
        scan.setMcc(ParameterUtils.getMcc(context));
        scan.setMnc(ParameterUtils.getMnc(context));
        scan.setOperatorName(ParameterUtils.getOperatorName(context));
        scan.setRoaming(ParameterUtils.getRoamingType(context));
        int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
        scan.setNetworkType(networkType >= 0 && networkType < TelephonyNetworkType.values().length
                ? TelephonyNetworkType.values()[networkType] : TelephonyNetworkType.UNKNOWN);
    }

    /**
     * Copies the radio, connectivity, location and environment state of a snapshot into the scan.
     */
    static void completeScan(Scan scan, Snapshot snapshot) {
        if (snapshot.getNetworkType() != null) {
            scan.setNetworkType(snapshot.getNetworkType());
        }
        scan.setCellInfo(snapshot.getCellInfo());
        scan.setCellInfosNeighbors(snapshot.getNeighboursCellInfo());
        scan.setConnectivityType(snapshot.getConnectivityType());
        scan.setLocation(snapshot.getLocation());
        scan.setAccuracy(snapshot.getAccuracy());
        scan.setSpeed(snapshot.getSpeed());
        scan.setLocationTimestamp(snapshot.getLocationTimestamp());
        scan.setProvider(snapshot.getLocationProvider());
        scan.setGpsStatus(snapshot.getGpsStatus());
        scan.setEnvironment(snapshot.getEnvironment());
        scan.setEnvironmentConfidence(snapshot.getEnvironmentConfidence());
        scan.setEnvironmentTime(snapshot.getEnvironmentTime());
        scan.setEnvironmentDetector(snapshot.getEnvironmentDetector());
    }
}
