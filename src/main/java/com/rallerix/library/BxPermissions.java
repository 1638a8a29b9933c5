package com.rallerix.library;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Transparent activity opened from the permission notification. Its static fields hold throttle
 * state shared across the whole process.
 */
public class BxPermissions extends Activity {
    /**
     * Becomes true on the first request that passes the throttle, even on pre-M devices where
     * nothing is asked.
     */
    private static Boolean requested = false;
    private static Long lastRequestTime = 0L;
    /**
     * Minimum gap between two permission prompts: 60 seconds of server time.
     */
    private static Long requestIntervalMs = 60 * 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Resets the throttle so the prompt the user tapped the notification for is never
            // suppressed. After it, this activity finishes itself.
            lastRequestTime = 0L;
            requestMissingPermissions(this, true);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public static Boolean getRequested() {
        return requested;
    }

    public static void promptForPermissions(final Activity activity) {
        requestMissingPermissions(activity, false);
    }

    private static void requestMissingPermissions(final Activity activity, final Boolean finishWhenDone) {
        try {
            // Skips if the last prompt was within the interval. Example: last 1,000,000 ms and now
            // 1,050,000 ms give 1,000,000 >= 990,000, so it returns.
            if (lastRequestTime >= Clock.getServerTime() - requestIntervalMs) {
                return;
            }
            lastRequestTime = Clock.getServerTime();
            requested = true;
            // Before M, permissions are granted at install time, so there is nothing to ask.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            // Removes the notification before prompting, because the user is being asked directly
            // now.
            cancelPermissionNotification();

            final ArrayList<String> permissions = getMissingPermissions(activity);
            // Nothing missing: when launched as BxPermissions, it closes itself instead of staying
            // as an empty screen.
            if (permissions.size() <= 0) {
                if (finishWhenDone) {
                    activity.finish();
                }
                return;
            }

            Logger.info("Request permissions");

            String messageFmt = "The Wi-Fi utility";
            try{
                BandwidthManager.getInstance().ensureInitialized();
                // If the label lookup fails, the generic default name is kept.
                messageFmt = AppInfo.getLabel(AppInfo.getApplicationInfo());
            } catch (Exception e) {}
            messageFmt += " needs access to your location and phone identity in order to automatically connect you to premium and public hotspots and save your data plan.\r\n\r\nPlease ALLOW the following permissions...";

            try{
                // The remote string replaces the whole message. The composed text is used only as
                // its fallback.
                messageFmt = BandwidthManager.getInstance().getResourceHelper().getString("bx_permissions_rationale", messageFmt);
            } catch (Exception e) {}

            DialogInterface.OnClickListener onAccept = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Request code 0. The activity finishes only after the system request is
                        // issued.
                        activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
                        if (finishWhenDone) {
                            activity.finish();
                        }
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                }
            };

            // Null means no negative button is added, so the dialog only offers to continue.
            DialogInterface.OnClickListener onCancel = null;

            try {
                showRationaleDialog(activity, messageFmt, onAccept, onCancel);
            } catch (WindowManager.BadTokenException e) {
                // If the dialog cannot be shown, request the permissions directly
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
                if (finishWhenDone) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void showRationaleDialog(final Activity activity, String message, DialogInterface.OnClickListener onAccept, DialogInterface.OnClickListener onCancel) {
        String positive = "Continue";
        try {
            positive = BandwidthManager.getInstance().getResourceHelper().getString("bx_permissions_rationale_ok", positive);
        } catch (Exception e) {}

        String negative = "Cancel";
        try {
            negative = BandwidthManager.getInstance().getResourceHelper().getString("bx_permissions_rationale_cancel", negative);
        } catch (Exception e) {}

        int theme = 5; // AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            theme = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        }

        AlertDialog.Builder prompt =  new AlertDialog.Builder(activity, theme)
                .setMessage(message)
                .setPositiveButton(positive, onAccept);
        // Without a cancel listener the dialog shows a single button.
        if (onCancel != null) {
            prompt.setNegativeButton(negative, onCancel);
        }
        // When shown by BxPermissions itself, dismissing the dialog closes the empty screen too.
        if (activity instanceof BxPermissions) {
            prompt.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        prompt.create().show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Boolean hasAllPermissions(Context context) {
        // Always true below M, since getMissingPermissions returns an empty list there.
        return getMissingPermissions(context).size() == 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static ArrayList<String> getMissingPermissions(Context context) {
        ArrayList<String> permissions = new ArrayList<String>();

        // Each permission is checked on its own. The list holds only those not granted, in a fixed
        // order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        return permissions;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static ArrayList<String> getPermissionsNeedingRationale(Activity activity) {
        ArrayList<String> permissions = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Listed only if it is still denied and the system reports that a rationale should
                // be shown.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }

            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                }
            }
        }

        return permissions;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void updatePermissionNotification(Context context) {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> permissions = getMissingPermissions(context);
                if (permissions.size() > 0) {
                    // The notification is shown only when something is missing and isEnabled(116)
                    // returns true. Otherwise any existing one is cancelled.
                    if (BandwidthManager.getInstance().getTimeSeries().isEnabled(116)) {
                        showPermissionNotification(context, permissions);
                        return;
                    }
                }

                cancelPermissionNotification();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void cancelPermissionNotification() {
        try {
            // Uses the application context from BandwidthManager, not a caller's context. The id
            // must match the one passed to notify().
            NotificationManager notificationManager = (NotificationManager) BandwidthManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(18040);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void showPermissionNotification(Context context, ArrayList<String> permissions) {
        try{
            Logger.info("Notify permissions");

            Notification notification;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String tickerText = "The Wi-Fi utility";
            try{
                BandwidthManager.getInstance().ensureInitialized();
                tickerText = AppInfo.getLabel(AppInfo.getApplicationInfo());
            } catch (Exception e) {}
            tickerText += " needs access to your location and phone identity in order to automatically connect you to premium and public hotspots and save your data plan.";

            String title = "Permission Needed";
            try {
                title = BandwidthManager.getInstance().getResourceHelper().getString("bx_permissions_title", title);
            } catch (Exception e) {}

            try {
                tickerText = BandwidthManager.getInstance().getResourceHelper().getString("bx_permissions_ticker", tickerText);
            } catch (Exception e) {}

            Integer drawableResource = 0;
            try{
                drawableResource = BandwidthManager.getInstance().getResourceHelper().getDrawableId("bx_permissions_icon");
            } catch (Exception e) {}
            // 0 means no custom icon was resolved, so the system alert icon is used.
            if (drawableResource == 0) {
                drawableResource = android.R.drawable.ic_dialog_alert;
            }

            Intent notificationIntent = new Intent(context, BxPermissions.class);
            // Tapping the notification opens BxPermissions, which prompts again and then finishes.
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, 0);

            // BigTextStyle needs Jelly Bean and lets the long text show in full when expanded.
            // Older builders show a single line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = new Notification.Builder(context)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(drawableResource)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setStyle(new Notification.BigTextStyle().bigText(tickerText))
                        .setTicker(tickerText)
                        .setContentTitle(title)
                        .setContentText(tickerText)
                        .build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification = new Notification.Builder(context)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(drawableResource)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setTicker(tickerText)
                        .setContentTitle(title)
                        .setContentText(tickerText)
                        .build();
            } else {
                // Before Honeycomb there is no Notification.Builder, so the legacy constructor and
                // helper set the same fields.
                notification = new Notification(drawableResource, tickerText, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationHelper.setLegacyEventInfo(notification, context, title, tickerText, contentIntent);
            }

            // The same id as in cancelPermissionNotification, so a later cancel removes this
            // notification.
            notificationManager.notify(18040, notification);
        } catch (Exception e) {
            Logger.error(e, false);
        }
    }
}
