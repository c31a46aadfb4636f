package com.jalmevel.game.supers.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalmevel.game.supers.views.toasty.Toasty;

/** The SDK's toasts; empty messages are not shown. */
public class ToastView {
    public static void toastInfo(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        Toasty.info(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** The post-login tips, shown longer. */
    public static void toastUserInfo(Activity activity, String msg) {
        if (activity == null || TextUtils.isEmpty(msg)) return;
        Toasty.info(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void toastHint(Activity activity, String msg) {
        toastInfo(activity, msg);
    }
}
