/*
 * Static verbose, debug, info and error calls, each checking the build flag per call, so release
 * builds log nothing.
 */
package com.zalnelin.ismartandroid2.utils;

import android.util.Log;

import com.zalnelin.ismartandroid2.BuildConfig;

/**
 * Log wrapper: writes to android.util.Log while BuildConfig.DEBUG is on.
 */
public class GLog {

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (BuildConfig.DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.e(tag, String.valueOf(msg));
    }
}
