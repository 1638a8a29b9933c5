package com.ralnonex.data.lib.manager;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the call end cause from the radio logcat buffer.
 * <p/>
 * Only works below API level 16; on newer versions the listener is never set and no scan is started.
 */
public class EndCallCauseManager {

    private static final String TAG = "EndCauseManager";

    private Thread mEndCauseThread;
    private EndCauseListener mEndCauseListener;

    private Runnable endCauseRunnable = new Runnable() {
        @Override
        public void run() {
            Process process = null;
            try {
                Process clearProcess = Runtime.getRuntime().exec("logcat -b radio -c");
                try {
                    clearProcess.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    clearProcess.destroy();
                }
                process = Runtime.getRuntime().exec("logcat -b radio");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                String line= null;
                while (!Thread.currentThread().isInterrupted()) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }

                    if (line != null && line.contains("LAST_CALL_FAIL_CAUSE")
                            && mEndCauseListener != null) {

                        String droppedReason = line.substring(line
                                .indexOf("LAST_CALL_FAIL_CAUSE"));

                        mEndCauseListener.onCause(droppedReason);
                    }
                }
            } catch (IOException e) {
                return;
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
    };

    public EndCallCauseManager(EndCauseListener endCauseListener) {
        if (Build.VERSION.SDK_INT < 16) {
            mEndCauseListener = endCauseListener;
        }
    }

    public void startLogScan() {
        if (Build.VERSION.SDK_INT < 16) {
            if (mEndCauseThread == null
                    || !mEndCauseThread.isAlive()
                    || mEndCauseThread.isInterrupted()) {
                mEndCauseThread = new Thread(endCauseRunnable);
                mEndCauseThread.start();
            }
        }
    }

    public void stopLogScan() {
        if (Build.VERSION.SDK_INT < 16) {
            mEndCauseThread.interrupt();
        } else {
            Log.w(TAG, "Log scanning doesn't work on Android >= 4.1");
        }
    }

    public interface EndCauseListener {
        /**
         * Called when a new {@code cause} is available. It is called in a
         * non-Ui thread.
         * <p />
         * <p>
         * Preconditions:
         * <ol>
         * <li>log scanning has started.</li>
         * <li>Only valid below Android 4.1</li>
         * </ol>
         * </p>
         *
         * @param cause the cause of the end of the phone call
         */
        void onCause(final String cause);
    }
}
