/*
 * Measures its whole text with a fresh StaticLayout and reports the line count through a callback.
 * Text changes and size changes both post the measurement, so it runs after layout and uses the
 * current width.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.text.StaticLayout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that tells how many lines its whole text takes at its width, even when it shows
 * fewer (maxLines).
 */
class LineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    private var onLineCountChange: ((Int) -> Unit)? = null

    fun setLineCountChange(change: (Int) -> Unit) {
        onLineCountChange = change
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        post { reportLines() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { reportLines() }
    }

    private fun reportLines() {
        val width = width - paddingLeft - paddingRight
        // Before layout the inner width is zero or less and nothing is reported; the size change
        // that follows posts another measurement. The same count can be reported more than once.
        if (width <= 0) return
        val s = text ?: ""
        val lines = StaticLayout.Builder.obtain(s, 0, s.length, paint, width).build().lineCount
        onLineCountChange?.invoke(lines)
    }
}
