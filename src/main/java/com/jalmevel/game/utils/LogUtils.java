/*
 * Logging front end that sends messages to logcat and then to writeToFile. The public mLogB flag
 * turns every method on or off at once. Empty or null messages are dropped before anything is
 * written.
 */
package com.jalmevel.game.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    private static final String LOG_TAG = "LogUtils";
    public static boolean mLogB = true;

    public static void d(String msg) {
        if (mLogB) {
            // Every method applies this same check.
            if (!TextUtils.isEmpty(msg)) {
                Log.d(LOG_TAG, msg);
                writeToFile(msg);
            }
        }
    }

    /**
     * Uses the caller's tag for logcat. The other methods always use LOG_TAG.
     */
    public static void d(String tag, String msg) {
        if (mLogB) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(tag, msg);
                writeToFile(msg);
            }
        }
    }

    public static void e(String msg) {
        if (mLogB) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(LOG_TAG, msg);
                writeToFile(msg);
            }
        }
    }

    public static void i(String msg) {
        if (mLogB) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(LOG_TAG, msg);
                writeToFile(msg);
            }
        }
    }

    private static void writeToFile(String msg) {
    }

}
