package com.jalmevel.game.supers.views.possess;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one panel on the panel stack: the panel below it (mPreView) and the panel that
 * owns it (mCurrentProxy).
 */
public class NeoPanelView extends FrameLayout {
    public NeoPanelView mPreView;
    public NeoPanel mCurrentProxy;

    public NeoPanelView(Context context) {
        super(context);
    }
}
