// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): a popup next to a view (XPopup.Builder.atView).
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

/** Below the anchor view (above it with PopupPosition.Top), aligned with its start. */
public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams contentLayoutParams() {
        int w = getPopupWidth() > 0 ? getPopupWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = getPopupHeight() > 0 ? getPopupHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(limit(w, getMaxWidth()), limit(h, getMaxHeight()));
        View anchor = popupInfo.atView;
        Activity activity = activityOf(getContext());
        if (anchor == null || activity == null) {
            lp.gravity = Gravity.CENTER;
            return lp;
        }
        int[] at = new int[2];
        int[] root = new int[2];
        anchor.getLocationInWindow(at);
        activity.findViewById(android.R.id.content).getLocationInWindow(root);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.leftMargin = at[0] - root[0];
        if (popupInfo.popupPosition == PopupPosition.Top) {
            lp.topMargin = Math.max(0, at[1] - root[1] - Math.max(lp.height, 0));
        } else {
            // Below the anchor unless Top is set, whereas XPopup flips the popup above the anchor
            // when there is too little room below; with no anchor XPopup fails instead of
            // centring.
            lp.topMargin = at[1] - root[1] + anchor.getHeight();
        }
        return lp;
    }
}
