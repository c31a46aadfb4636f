/*
 * Lays out tabs left to right with equal weight and keeps at most one selected. A tab click and a
 * direct call both go through setCurrentItem, which updates every tab's selected state and then
 * tells the listener.
 */
package com.jalmevel.game.supers.views.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of tabs of equal width; one is selected at a time.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs = mutableListOf<BottomBarTab>()
    private var mListener: OnTabSelectedListener? = null

    /** -1 until a tab is selected. */
    var currentItemPosition = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        mTabs.add(tab)
        // Each tab's click selects the index it had when added, which is its place in mTabs.
        tab.setOnClickListener { setCurrentItem(position) }
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        mListener = listener
    }

    fun setCurrentItem(position: Int) {
        if (position !in mTabs.indices) return
        val pre = currentItemPosition
        // Selecting the current tab again changes nothing and only reports a reselect.
        if (pre == position) {
            mListener?.onTabReselected(position)
            return
        }
        currentItemPosition = position
        mTabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
        mListener?.onTabSelected(position, pre)
        // onTabSelected comes first, and onTabUnselected follows only if a tab was selected
        // before; moving from 0 to 2 gives onTabSelected(2, 0), then onTabUnselected(0).
        if (pre >= 0) mListener?.onTabUnselected(pre)
    }
}
