/*
 * Clears the dialog window's background, stretches it to match the parent in both directions and
 * hides the status and navigation bars.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.account_band

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Dialog window setup: transparent, full width and immersive.
 */
object DialogHelper {

    @JvmStatic
    fun setDialogTheme(window: Window?) {
        // A null window is ignored.
        window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // Sticky immersive mode lets bars swiped into view hide again by themselves.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
