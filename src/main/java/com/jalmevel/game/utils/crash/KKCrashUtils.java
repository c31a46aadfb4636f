package com.jalmevel.game.utils.crash;

import android.content.Context;
import android.util.Log;

import com.jalmevel.game.utils.KKUtil;

/**
 * Catches uncaught exceptions, stores the stack trace through KKUtil.saveCrash for the next start to
 * send (/kkerrors), then hands the crash on to the previous handler.
 */
public class KKCrashUtils implements Thread.UncaughtExceptionHandler {
    private static final KKCrashUtils INSTANCE = new KKCrashUtils();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private KKCrashUtils() {
    }

    public static KKCrashUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        KKUtil.saveCrash(Log.getStackTraceString(e));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
