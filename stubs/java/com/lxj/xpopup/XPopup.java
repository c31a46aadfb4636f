// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): the popup builder.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {
    /**
     * Collects the options, then asCustom hands them to a popup. Options that only style the
     * system bars or the keyboard move (status/navigation bar, blur, light status bar, watchView,
     * moveUpToKeyboard) keep their default look here.
     */
    public static class Builder {
        private final Context context;
        private final PopupInfo info = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasStatusBar(boolean b) {
            return this;
        }

        public Builder hasNavigationBar(boolean b) {
            return this;
        }

        public Builder hasStatusBarShadow(boolean b) {
            return this;
        }

        public Builder hasBlurBg(boolean b) {
            return this;
        }

        public Builder isLightStatusBar(boolean b) {
            return this;
        }

        /**
         * Ignored, so the popup stays in place when the keyboard opens, whereas in XPopup this
         * option is on by default and lifts the popup above the keyboard.
         */
        public Builder moveUpToKeyboard(boolean b) {
            return this;
        }

        /**
         * Ignored, so an attach popup is placed only by atView, whereas XPopup would attach it at
         * the last touch point on the watched view.
         */
        public Builder watchView(View v) {
            return this;
        }

        public Builder hasShadowBg(boolean b) {
            info.hasShadowBg = b;
            return this;
        }

        public Builder shadowBgColor(int color) {
            info.shadowBgColor = color;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean b) {
            info.dismissOnTouchOutside = b;
            return this;
        }

        public Builder dismissOnBackPressed(boolean b) {
            info.dismissOnBackPressed = b;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean b) {
            info.isDestroyOnDismiss = b;
            return this;
        }

        public Builder autoOpenSoftInput(boolean b) {
            info.autoOpenSoftInput = b;
            return this;
        }

        public Builder maxWidth(int px) {
            info.maxWidth = px;
            return this;
        }

        public Builder maxHeight(int px) {
            info.maxHeight = px;
            return this;
        }

        public Builder popupWidth(int px) {
            info.popupWidth = px;
            return this;
        }

        public Builder popupHeight(int px) {
            info.popupHeight = px;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            info.popupPosition = position;
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            info.popupAnimation = animation;
            return this;
        }

        public Builder atView(View v) {
            info.atView = v;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            info.xPopupCallback = callback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = info;
            return popupView;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            ConfirmPopupView view = new ConfirmPopupView(context, title, content, listener);
            view.popupInfo = info;
            return view;
        }
    }
}
