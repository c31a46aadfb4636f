/*
 * Builds one tab as an icon above a title in a centered column, with a small red dot laid over it
 * near the top to mark unread content. The chainable setters fill in the icon, the title and
 * whether the dot shows. setSelected recolors the icon and title whenever the selected state
 * changes, as when the bar picks another tab.
 */
package com.jalmevel.game.supers.views.bottom_bar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A bottom bar tab: icon over title, with a red dot for unread content.
 */
class BottomBarTab(context: Context) : FrameLayout(context) {

    private val mIcon = ImageView(context)
    private val mTitle = TextView(context)
    private val mDot = View(context)

    init {
        // Sizes are dp converted to pixels: at density 2 the icon is 48 px square and the dot 16
        // px.
        val density = resources.displayMetrics.density
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        column.addView(mIcon, LinearLayout.LayoutParams((24 * density).toInt(), (24 * density).toInt()))
        mTitle.textSize = 11f
        column.addView(mTitle)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mDot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        mDot.visibility = View.GONE
        addView(mDot, LayoutParams((8 * density).toInt(), (8 * density).toInt(), Gravity.CENTER_HORIZONTAL or Gravity.TOP).apply {
            // The dot is centered horizontally, so this margin moves its left edge from 4 dp left
            // of center to 10 dp right of it, overlapping the right edge of the 24 dp icon.
            leftMargin = (14 * density).toInt()
            topMargin = (4 * density).toInt()
        })
        // Runs the overridden setSelected once, so a new tab starts with the dimmed icon and gray
        // title.
        isSelected = false
    }

    fun setIconRes(@DrawableRes icon: Int): BottomBarTab {
        mIcon.setImageResource(icon)
        return this
    }

    fun setTitleRes(@StringRes title: Int): BottomBarTab {
        mTitle.setText(title)
        return this
    }

    fun setUnreadCountVisible(visible: Boolean): BottomBarTab {
        mDot.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        mIcon.alpha = if (selected) 1f else 0.5f
        mTitle.setTextColor(if (selected) Color.rgb(255, 138, 0) else Color.GRAY)
    }
}
