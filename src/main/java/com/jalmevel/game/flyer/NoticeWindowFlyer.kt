/*
 * Lays out a horizontal, vertically centred row on a padded background, with the notice text first
 * and the close label after it. The owner sets the text with setContent and decides with
 * onCloseView what tapping the label does.
 */
package com.jalmevel.game.flyer

import android.app.Activity
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.jalmevel.game.R

/**
 * A notice bar over the game with the notice text and a close button.
 */
class NoticeWindowFlyer(activity: Activity) : LinearLayout(activity) {

    private val mContent = TextView(activity).apply {
        setTextColor(activity.resources.getColor(R.color.agent_flyer_text))
    }

    private val mClose = TextView(activity).apply {
        setText(R.string.agent_flyer_close)
        setTextColor(activity.resources.getColor(R.color.agent_flyer_text))
        setBackgroundResource(R.drawable.agent_flyer_icon)
        // dp2px scales by screen density, so 6 dp is 18 px at density 3.0.
        val pad = SizeUtils.dp2px(6f)
        setPadding(pad, pad, pad, pad)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.agent_flyer_notice)
        val pad = SizeUtils.dp2px(8f)
        setPadding(pad, pad, pad, pad)
        addView(mContent)
        addView(mClose)
    }

    fun setContent(content: String) {
        mContent.text = content
    }

    fun onCloseView(close: () -> Unit) {
        // Replaces any earlier listener. The tap only runs the callback, so removing the bar is up
        // to that callback.
        mClose.setOnClickListener { close() }
    }
}
