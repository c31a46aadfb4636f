package com.jalmevel.game.supers.views.possess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of a panel stack: each panel is a NeoPossessPiece child, the last one is on top.
 */
public class NeoPossess extends FrameLayout {
    public NeoPossess(Context context) {
        super(context);
    }

    public NeoPossess(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows slice as a root panel of this container, owned by hooker. */
    public void addViewHolder(NeoPossessHooker hooker, NeoPossessSlice slice) {
        slice.addToParent(hooker);
    }

    public NeoPossessPiece getLastViewHolderContentView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v instanceof NeoPossessPiece) return (NeoPossessPiece) v;
        }
        return null;
    }
}
