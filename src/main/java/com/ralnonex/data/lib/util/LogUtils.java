/*
 * All five methods have empty bodies, so every call through LogUtils discards its tag and message
 * and logs nothing.
 */
package com.ralnonex.data.lib.util;

public class LogUtils {

    public static void d(String TAG, String message)
    {
    }

    public static void i(String TAG, String message)
    {
    }
    public static void e(String TAG, String message)
    {
    }

    public static void v(String TAG, String message)
    {
    }


    public static void w(String TAG, String message)
    {
    }
}
