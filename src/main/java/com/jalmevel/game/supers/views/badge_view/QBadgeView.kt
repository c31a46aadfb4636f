package com.jalmevel.game.supers.views.badge_view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * A round count badge drawn over its target: added into the target when it is a FrameLayout,
 * otherwise into the target's FrameLayout parent.
 */
class QBadgeView(context: Context) : AppCompatTextView(context), Badge {

    private val mBg = GradientDrawable().apply {
        cornerRadius = 999f
        setColor(Color.RED)
    }
    private var mGravity = Gravity.END or Gravity.TOP
    private var mOffsetX = 0
    private var mOffsetY = 0

    init {
        background = mBg
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

    private fun px(value: Float, isDp: Boolean): Int =
        if (isDp) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
        else value.toInt()

    override fun setBadgeNumber(number: Int): Badge {
        text = if (number > 99) "99+" else number.toString()
        visibility = if (number > 0) View.VISIBLE else View.GONE
        return this
    }

    override fun setBadgeTextSize(size: Float, isSpValue: Boolean): Badge {
        setTextSize(if (isSpValue) TypedValue.COMPLEX_UNIT_SP else TypedValue.COMPLEX_UNIT_PX, size)
        return this
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge {
        mOffsetX = px(offsetX, isDpValue)
        mOffsetY = px(offsetY, isDpValue)
        return this
    }

    override fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge {
        val p = px(padding, isDpValue)
        setPadding(p, 0, p, 0)
        minWidth = p * 4
        return this
    }

    override fun setBadgeGravity(gravity: Int): Badge {
        mGravity = gravity
        return this
    }

    override fun setBadgeBackgroundColor(color: Int): Badge {
        mBg.setColor(color)
        return this
    }

    override fun bindTarget(target: View): Badge {
        val host = (target as? FrameLayout) ?: (target.parent as? FrameLayout) ?: return this
        (parent as? ViewGroup)?.removeView(this)
        host.addView(this, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, mGravity
        ).apply {
            marginStart = mOffsetX
            leftMargin = mOffsetX
            topMargin = mOffsetY
        })
        return this
    }

    override fun hide(animate: Boolean) {
        (parent as? ViewGroup)?.removeView(this)
    }
}
