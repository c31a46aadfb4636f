/*
 * Builds info toasts as a padded TextView on a rounded GradientDrawable, using the colours and
 * direction held by the single Config instance. Config setters write into a pending copy, and only
 * apply() copies it into the instance that info reads, so settings take effect together. info does
 * not show the toast: it returns it and records it in lastToast, so a later call can cancel it
 * when allowQueue is off.
 */
package com.jalmevel.game.supers.views.toasty;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Styled toasts. The info toast uses the colours set through Config; with allowQueue off a new
 * toast replaces the one still showing.
 */
public class Toasty {
    private static Toast lastToast;

    public static Toast info(Context context, CharSequence message, int duration) {
        Config config = Config.getInstance();
        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // At density 2, pad is 24 px: 24 px top and bottom, 48 px left and right, and the corner
        // radius below is 40 px.
        int pad = (int) (12 * density);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        // The colour fields hold resource ids, and 0 means unset: the TextView keeps its default
        // text colour and the background gets no fill colour.
        if (config.infoTextColor != 0) text.setTextColor(ContextCompat.getColor(context, config.infoTextColor));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(20 * density);
        if (config.infoBgColor != 0) bg.setColor(ContextCompat.getColor(context, config.infoBgColor));
        text.setBackground(bg);
        text.setLayoutDirection(config.rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        // Only the toast from the previous info call can be cancelled; lastToast is replaced
        // either way.
        if (!config.allowQueue && lastToast != null) lastToast.cancel();
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(text);
        lastToast = toast;
        return toast;
    }

    public static class Config {
        private static final Config INSTANCE = new Config();
        private boolean tintIcon = true;
        private boolean allowQueue = true;
        private boolean rtl = false;
        private int infoTextColor;
        private int infoBgColor;
        private Config pending;

        public static Config getInstance() {
            return INSTANCE;
        }

        /**
         * The first setter after apply() copies the live values into pending, and later setters
         * write to that same copy; setters return the live instance, so chained calls keep
         * reaching it.
         */
        private Config edit() {
            if (pending == null) {
                pending = new Config();
                pending.copy(this);
            }
            return pending;
        }

        private void copy(Config from) {
            tintIcon = from.tintIcon;
            allowQueue = from.allowQueue;
            rtl = from.rtl;
            infoTextColor = from.infoTextColor;
            infoBgColor = from.infoBgColor;
        }

        public Config tintIcon(boolean tintIcon) {
            edit().tintIcon = tintIcon;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            edit().allowQueue = allowQueue;
            return this;
        }

        public Config setRTL(boolean rtl) {
            edit().rtl = rtl;
            return this;
        }

        public Config setInfoTextColor(int colorRes) {
            edit().infoTextColor = colorRes;
            return this;
        }

        public Config setInfoBgColor(int colorRes) {
            edit().infoBgColor = colorRes;
            return this;
        }

        /** Makes the settings made since getInstance() take effect. */
        public void apply() {
            // Until this runs, setters do not change what info uses; dropping pending makes the
            // next setter start a fresh copy.
            if (pending != null) copy(pending);
            pending = null;
        }
    }
}
