package com.ralnonex.data.lib.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An intent service whose work runs under a partial wake lock: sendWakefulWork takes the lock
 * before starting the service, and the lock is released when doWakefulWork returns.
 */
public abstract class BaseWakefulIntentService extends BaseIntentService {

    private static final String LOCK_NAME = "com.ralnonex.data.lib:BaseWakefulIntentService";

    private static PowerManager.WakeLock lockStatic;

    public BaseWakefulIntentService(String name) {
        super(name);
        setIntentRedelivery(true);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    /**
     * Takes the wake lock and starts the service that will release it.
     */
    public static void sendWakefulWork(Context context, Intent intent, Class<?> clazz) {
        getLock(context).acquire();
        intent.setClass(context, clazz);
        context.startService(intent);
    }

    /**
     * @return true while the wake lock is held.
     */
    boolean hasLock() {
        return getLock(this).isHeld();
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
