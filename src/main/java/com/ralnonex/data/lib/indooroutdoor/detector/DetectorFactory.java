/*
 * Builds one of four known detector types from its class token, passing it the Android context.
 * Any other class, a null argument, or a constructor that throws yields null, so callers must
 * check the result.
 */
package com.ralnonex.data.lib.indooroutdoor.detector;

import android.content.Context;

import com.ralnonex.data.lib.indooroutdoor.util.IndoorOutdoorLogger;

public class DetectorFactory {

    private static final String TAG = DetectorFactory.class.getSimpleName();

    public static BaseDetector createDetector(Class<? extends BaseDetector> detectorClass,
                                              Context ctx) {
        BaseDetector detector = null;
        // Matching uses exact class identity, so subclasses of the listed detectors are not
        // recognised and give null.
        if ((detectorClass != null) && (ctx != null)) {
            try {
                if (detectorClass == WifiDetector.class) {
                    detector = new WifiDetector(ctx);
                } else if (detectorClass == LightDetector.class) {
                    detector = new LightDetector(ctx);
                } else if (detectorClass == MagneticFieldDetector.class) {
                    detector = new MagneticFieldDetector(ctx);
                } else if (detectorClass == MotionDetector.class) {
                    detector = new MotionDetector(ctx);
                }
            } catch (Throwable t) {
                IndoorOutdoorLogger.e(TAG, "Exception during instantiate " + detectorClass.getSimpleName() + " - " + t.getMessage());
                detector = null;
            }
        }
        return detector;
    }

}
