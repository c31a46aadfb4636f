package com.jalmevel.game.flyer

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.jalmevel.game.R

/**
 * The floating icon over the game: a round button showing the player's VIP level, with an unread dot.
 */
class IconWindowFlyer(activity: Activity) : FrameLayout(activity) {

    private val mLevel = TextView(activity).apply {
        gravity = Gravity.CENTER
        setTextColor(activity.resources.getColor(R.color.agent_flyer_text))
        textSize = 11f
    }

    private val mRead = View(activity).apply {
        setBackgroundResource(R.drawable.agent_flyer_dot)
        visibility = View.GONE
    }

    init {
        setBackgroundResource(R.drawable.agent_flyer_icon)
        addView(mLevel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val dot = SizeUtils.dp2px(10f)
        addView(mRead, LayoutParams(dot, dot, Gravity.TOP or Gravity.END))
    }

    /**
     * @param vip VIP level shown on the icon
     * @param yz the player's yz grade, shown after the level when set
     * @param unread whether the unread dot shows
     * @param showLevel whether the level text shows
     */
    fun setIcon(vip: Int, yz: Int, unread: Boolean, showLevel: Boolean) {
        mLevel.text = if (yz > 0) "V$vip\n$yz" else "V$vip"
        mLevel.visibility = if (showLevel) View.VISIBLE else View.INVISIBLE
        mRead.visibility = if (unread) View.VISIBLE else View.GONE
    }

    fun readIcon(): View = mRead

    fun setClickFloat(listener: Runnable) {
        setOnClickListener { listener.run() }
    }
}
