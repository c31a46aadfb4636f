package com.jalmevel.game.supers.views.possess;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one panel on the panel stack: the panel below it (mPreView) and the panel that
 * owns it (mCurrentProxy).
 */
public class NeoPossessPiece extends FrameLayout {
    public NeoPossessPiece mPreView;
    public NeoPossessSlice mCurrentProxy;

    public NeoPossessPiece(Context context) {
        super(context);
    }
}
