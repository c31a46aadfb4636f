package com.jalmevel.game.supers.views.possess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of a panel stack: each panel is a NeoPanelView child, the last one is on top.
 */
public class NeoPanelContainer extends FrameLayout {
    public NeoPanelContainer(Context context) {
        super(context);
    }

    public NeoPanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows panel as a root panel of this container, owned by host. */
    public void addViewHolder(NeoPanelHost host, NeoPanel panel) {
        panel.addToParent(host);
    }

    public NeoPanelView getLastViewHolderContentView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v instanceof NeoPanelView) return (NeoPanelView) v;
        }
        return null;
    }
}
