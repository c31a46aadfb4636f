/*
 * Draws a rounded bubble behind its child, with a small triangle sticking out near the top on one
 * side, both filled through one path and paint. The side and color come from XML attributes read
 * once at construction. The padding keeps the child inside the rounded part.
 */
package com.jalmevel.game.supers.views.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.jalmevel.game.R

/**
 * A chat bubble around its child: a rounded box in bubbleColor with an arrow on the left
 * (arrowLeft, the service side) or the right (the user side).
 */
class BubbleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val rect = RectF()
    private val arrowLeft: Boolean
    private val arrow = resources.displayMetrics.density * 6
    private val radius = resources.displayMetrics.density * 8

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout)
        paint.color = a.getColor(R.styleable.BubbleLayout_bubbleColor, Color.WHITE)
        arrowLeft = a.getBoolean(R.styleable.BubbleLayout_arrowLeft, true)
        a.recycle()
        // A FrameLayout skips onDraw unless this is cleared, and then the bubble would not appear.
        setWillNotDraw(false)
        val pad = (arrow + radius / 2).toInt()
        // At density 2, arrow is 12 and radius 16, so pad is 20; a left-arrow bubble then gets
        // left padding 32 and 20 on the other sides.
        setPadding(if (arrowLeft) pad + arrow.toInt() else pad, pad, if (arrowLeft) pad else pad + arrow.toInt(), pad)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        path.reset()
        if (arrowLeft) {
            rect.set(arrow, 0f, w, h)
            path.moveTo(arrow, radius)
            // The triangle's base lies on the box edge from y = radius to radius + 2 * arrow,
            // below the corner curve. Its tip reaches the view's outer edge.
            path.lineTo(0f, radius + arrow)
            path.lineTo(arrow, radius + arrow * 2)
        } else {
            rect.set(0f, 0f, w - arrow, h)
            path.moveTo(w - arrow, radius)
            path.lineTo(w, radius + arrow)
            path.lineTo(w - arrow, radius + arrow * 2)
        }
        path.close()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }
}
