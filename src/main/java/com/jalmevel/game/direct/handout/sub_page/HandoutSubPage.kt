package com.jalmevel.game.direct.handout.sub_page

import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface HandoutSubPage {

    @DrawableRes
    fun icon(): Int;

    @StringRes
    fun title(): Int;

    /**
     * This id is matched against the buttonConfigLs ids, the unread-map keys and the frame's
     * mPageIndex argument.
     */
    fun pageId(): Int;

    /**
     * @return root view whose alpha follows the opened status
     */
    fun onRootView(): View;

    /**
     * Opened pages become fully transparent and unopened ones fully opaque.
     */
    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onRootView().alpha = (if (mOpenedStatus) 0.0f else 1.0f);
    }

    /**
     * opened state;
     * not opened by default
     */
    fun isPageOpened(): Boolean {
        return false;
    }

    /**
     * opening animation duration;
     */
    fun animateDuration(): Long {
        return 500L;
    }

    /**
     * subPage visibility;
     */
    fun onPageSupportInvisible() {

    }

    fun onPageSupportVisible() {

    }
}
