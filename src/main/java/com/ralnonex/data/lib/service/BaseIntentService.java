/*
 * Records when each intent service subclass is created and destroyed, inserting RunningService
 * entries with START and END status through RunningServiceDao. Each entry names the runtime
 * subclass as the service class.
 */
package com.ralnonex.data.lib.service;

import android.app.IntentService;

import com.ralnonex.data.lib.helper.analytics.RunningServiceHelper;
import com.ralnonex.data.lib.model.analytics.RunningService;
import com.ralnonex.data.lib.model.analytics.dao.RunningServiceDao;
import com.ralnonex.data.lib.util.ThreadPoolUtils;

/**
 * Subclasses pass the worker thread name through the constructor, as IntentService requires.
 */
public abstract class BaseIntentService extends IntentService {

    private static final String TAG = BaseIntentService.class.getSimpleName();

    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The insert runs on the shared pool so onCreate does no database work itself. The
        // timestamp is taken when the task runs, not when onCreate was called.
        ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                RunningService runningService = RunningServiceHelper.getRunningService(BaseIntentService.this, BaseIntentService.this.getClass(), RunningService.Type.INTENT_SERVICE, RunningService.Status.START, System.currentTimeMillis());
                RunningServiceDao runningServiceDao = new RunningServiceDao(BaseIntentService.this);
                runningServiceDao.insert(runningService);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The END entry is inserted on the pool thread, so this method returns before that
        // happens; super.onDestroy runs here on the calling thread.
        ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // As with START, the END timestamp reflects when the pool runs this task, which
                // may be after the service is gone.
                RunningService runningService = RunningServiceHelper.getRunningService(BaseIntentService.this, BaseIntentService.this.getClass(), RunningService.Type.INTENT_SERVICE, RunningService.Status.END, System.currentTimeMillis());
                RunningServiceDao runningServiceDao = new RunningServiceDao(BaseIntentService.this);
                runningServiceDao.insert(runningService);
            }
        });
        super.onDestroy();
    }
}
