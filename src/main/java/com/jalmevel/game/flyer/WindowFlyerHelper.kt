package com.jalmevel.game.flyer

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.ActivityUtils

/**
 * Attaches floating views to the content frame of the top activity and detaches them again.
 */
class WindowFlyerHelper private constructor() {

    /**
     * @return false when there is no live top activity to hold the view (the caller retries later)
     */
    fun createFloatView(view: View, params: FrameLayout.LayoutParams): Boolean {
        val activity = ActivityUtils.getTopActivity() ?: return false
        if (activity.isFinishing) return false
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return false
        closeFloatView(view)
        content.addView(view, params)
        return true
    }

    fun closeFloatView(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    companion object {
        private val INSTANCE = WindowFlyerHelper()

        @JvmStatic
        fun getInstance(): WindowFlyerHelper = INSTANCE
    }
}
