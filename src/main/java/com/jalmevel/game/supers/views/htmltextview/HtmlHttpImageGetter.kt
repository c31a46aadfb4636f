package com.jalmevel.game.supers.views.htmltextview

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import coil.imageLoader
import coil.request.ImageRequest

/**
 * Loads the <img> pictures of html text from the network; each one fills in once loaded, scaled to
 * the TextView's width when matchParentWidth is set (or when wider than the view).
 */
class HtmlHttpImageGetter(
    private val textView: TextView?,
    private val matchParentWidth: Boolean = false
) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val urlDrawable = UrlDrawable()
        val view = textView ?: return urlDrawable
        if (source.isNullOrEmpty()) return urlDrawable
        val request = ImageRequest.Builder(view.context)
            .data(source)
            .allowHardware(false)
            .target(onSuccess = { result ->
                val width = view.width - view.paddingLeft - view.paddingRight
                val w = result.intrinsicWidth.coerceAtLeast(1)
                val h = result.intrinsicHeight.coerceAtLeast(1)
                val scale = if (width > 0 && (matchParentWidth || w > width)) width.toFloat() / w else 1f
                result.setBounds(0, 0, (w * scale).toInt(), (h * scale).toInt())
                urlDrawable.drawable = result
                urlDrawable.setBounds(0, 0, (w * scale).toInt(), (h * scale).toInt())
                // Setting the text again lays the lines out around the new picture size.
                view.text = view.text
            })
            .build()
        view.context.imageLoader.enqueue(request)
        return urlDrawable
    }

    /** Stands in for a picture until it has loaded. */
    class UrlDrawable : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
