package com.jalmevel.game.album.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.jalmevel.game.R

/**
 * A dimmed mask with the folder list panel at its bottom; toggle shows or hides both, a tap on the
 * mask hides them.
 */
class AlbumFolderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val albumFolderPopupMenuViews: FrameLayout = FrameLayout(context).apply {
        id = R.id.albumFolderPopupMenuViews
        setBackgroundColor(Color.WHITE)
        isClickable = true
    }

    var isShowing = false
        private set

    private var toggleListener: (() -> Unit)? = null

    init {
        setBackgroundColor(0x99000000.toInt())
        val height = (resources.displayMetrics.heightPixels * 0.6f).toInt()
        addView(albumFolderPopupMenuViews, LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM))
        visibility = GONE
        setOnClickListener { toggle() }
    }

    fun setToggleListener(listener: () -> Unit) {
        toggleListener = listener
    }

    fun toggle() {
        isShowing = !isShowing
        visibility = if (isShowing) VISIBLE else GONE
        toggleListener?.invoke()
    }
}
