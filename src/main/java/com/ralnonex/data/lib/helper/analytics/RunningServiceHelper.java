package com.ralnonex.data.lib.helper.analytics;

import android.app.Service;
import android.content.Context;

import com.ralnonex.data.lib.model.analytics.RunningService;

/**
 * Builds RunningService records. The context argument is not used here.
 */
public class RunningServiceHelper {

    /**
     * Helper method to generate {@link RunningService}
     *
     * @param context context
     * @param clazz   service class
     * @param type    running service type
     * @param status  running service status
     * @param time    time
     * @return the generated runningService object
     */
    public static RunningService getRunningService(Context context,
                                                   Class<? extends Service> clazz,
                                                   RunningService.Type type,
                                                   RunningService.Status status,
                                                   long time) {
        RunningService runningService = new RunningService();
        // Only the class name is kept, and a null clazz throws here.
        runningService.setClassName(clazz.getName());
        runningService.setType(type);
        runningService.setTime(time);
        runningService.setStatus(status);
        return runningService;
    }
}
