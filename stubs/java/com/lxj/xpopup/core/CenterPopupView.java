// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): a popup in the middle of the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams contentLayoutParams() {
        // Without a size set on the builder, the popup keeps the size its layout gives.
        ViewGroup.LayoutParams own = implLayoutParams != null ? implLayoutParams
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int w = getPopupWidth() > 0 ? getPopupWidth() : own.width;
        int h = getPopupHeight() > 0 ? getPopupHeight() : own.height;
        return new FrameLayout.LayoutParams(limit(w, getMaxWidth()), limit(h, getMaxHeight()), Gravity.CENTER);
    }
}
