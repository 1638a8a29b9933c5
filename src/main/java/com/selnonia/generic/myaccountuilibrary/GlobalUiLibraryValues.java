/*
 * Keeps process-wide shared state for the UI library in static fields: an application Context, one
 * Toast and Class references for several screens, read and written through static getter and
 * setter pairs. Nothing is set at class load, so every getter returns null until its setter has
 * run, and the setters must be called before any code relies on the getters.
 */
package com.selnonia.generic.myaccountuilibrary;

import android.content.Context;
import android.widget.Toast;

public class GlobalUiLibraryValues {

    /**
     * A single shared slot: setToast replaces the stored reference without cancelling or showing
     * the previous Toast. No synchronization guards these fields, so concurrent setters race and
     * the last write wins.
     */
    private static Toast toast = null;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        GlobalUiLibraryValues.appContext = appContext;
    }

    public static Toast getToast() {
        return toast;
    }

    public static void setToast(Toast toast) {
        GlobalUiLibraryValues.toast = toast;
    }

    private static Class launchActivityClass;
    private static Class homeActivityClass;
    private static Class reUpWithPinActivityClass;
    private static Class rReUpPlansListActivityClass;
    private static Class loggedOutActivityClass;

    public static Class getLaunchActivityClass() {
        return launchActivityClass;
    }

    public static void setLaunchActivityClass(Class launchActivityClass) {
        GlobalUiLibraryValues.launchActivityClass = launchActivityClass;
    }

    public static Class getHomeActivityClass() {
        return homeActivityClass;
    }

    public static void setHomeActivityClass(Class homeActivityClass) {
        GlobalUiLibraryValues.homeActivityClass = homeActivityClass;
    }

    public static Class getReUpWithPinActivityClass() {
        return reUpWithPinActivityClass;
    }

    public static void setReUpWithPinActivityClass(Class reUpWithPinActivityClass) {
        GlobalUiLibraryValues.reUpWithPinActivityClass = reUpWithPinActivityClass;
    }

    public static Class getReUpPlansListActivityClass() {
        return rReUpPlansListActivityClass;
    }

    public static void setReUpPlansListActivityClass(Class rReUpPlansListActivityClass) {
        GlobalUiLibraryValues.rReUpPlansListActivityClass = rReUpPlansListActivityClass;
    }
}
