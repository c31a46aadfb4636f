/*
 * Draws the pager dots for a banner: a filled circle for the current item and outlined circles for
 * the rest. The builder-style on* setters turn resource ids into pixel sizes and colours in the
 * shared indicator config. onMeasure derives the radii and the view size from that config, and
 * onDraw lays the circles out left to right with the same spacing. So the setters must run before
 * layout, and onMeasure must run before onDraw.
 */
package com.jalmevel.game.direct.handout.sub_page

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

import kotlin.math.max

@SuppressLint("ViewConstructor")
class BannerCircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CircleIndicator(context, attrs, defStyle) {

    /**
     * Outline paint for the unselected dots; its colour is set by onNormalColor.
     */
    private var mStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var mNormalRadius = 0
    private var mSelectedRadius = 0
    /**
     * Half the taller dot, used as the vertical centre so dots of different sizes share one centre
     * line.
     */
    private var maxRadius = 0

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = Agent.getContext().resources.getDimension(R.dimen.agent_dp_1)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemCount = config.indicatorSize
        // With zero or one item no dots are drawn, matching onMeasure, which also leaves the radii
        // at their defaults in that case.
        if (itemCount <= 1) {
            return
        }
        // Left spacing comes first, so with space 4, selected 10 and normal 6 the centres fall at
        // 9, 21 and 31 for three items, the first selected.
        var offset = 1.0f * config.indicatorSpace
        for (i in 0 until itemCount) {
            val width =
                (if (config.currentPosition == i) config.selectedWidth else config.normalWidth)
            val radius = (if (config.currentPosition == i) mSelectedRadius else mNormalRadius)
            if (config.currentPosition == i) {
                canvas.drawCircle(
                    offset + radius.toFloat(),
                    maxRadius.toFloat(),
                    radius.toFloat(),
                    mPaint
                )
            } else {
                canvas.drawCircle(
                    offset + radius.toFloat(),
                    maxRadius.toFloat(),
                    radius.toFloat(),
                    mStrokePaint
                )
            }
            // Advances past this dot's full width plus one gap; the last step lands exactly on the
            // measured width.
            offset += (width + config.indicatorSpace).toFloat()
        }
    }

    fun onIndicatorSpace(indicatorSpace: Int): BannerCircleIndicator {
        indicatorConfig.indicatorSpace = Agent.getContext().resources.getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): BannerCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val itemCount = config.indicatorSize
        if (itemCount <= 1) {
            return
        }
        // Radii use integer halving, so an odd width such as 7 gives radius 3.
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = Math.max(mSelectedRadius, mNormalRadius)
        // One gap before, between and after the dots, plus one selected and itemCount-1 normal
        // widths; for 3 items with space 4, selected 10 and normal 6 that is 16+10+12 = 38.
        val width: Int =
            (itemCount + 1) * config.indicatorSpace + config.selectedWidth + config.normalWidth * (itemCount - 1)
        val height: Int = max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(width, height)
    }

    /**
     * Sets the colour in the config and also copies it onto the outline paint, which onDraw uses
     * for the unselected dots.
     */
    fun onNormalColor(mNormalColor: Int): BannerCircleIndicator {
        indicatorConfig.normalColor = ContextCompat.getColor(Agent.getContext(), mNormalColor)
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    fun onNormalWidth(normalWidth: Int): BannerCircleIndicator {
        indicatorConfig.normalWidth = Agent.getContext().resources.getDimension(normalWidth).toInt()
        return this
    }

    fun onSelectedColor(selectedColor: Int): BannerCircleIndicator {
        indicatorConfig.selectedColor = ContextCompat.getColor(Agent.getContext(), selectedColor)
        // The inherited fill paint draws the selected dot, so it takes the selected colour
        // directly.
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun onSelectedWidth(selectedWidth: Int): BannerCircleIndicator {
        indicatorConfig.selectedWidth =
            Agent.getContext().resources.getDimension(selectedWidth).toInt()
        return this
    }
}
