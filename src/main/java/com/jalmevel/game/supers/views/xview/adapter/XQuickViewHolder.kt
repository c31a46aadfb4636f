/*
 * Wraps one item view and looks up children by id on each call; every setter returns the holder so
 * calls chain, and does nothing when the id is not found in the item view.
 */
package com.jalmevel.game.supers.views.xview.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.jalmevel.game.supers.utils.ImgLoaderCallback
import com.jalmevel.game.supers.utils.netUrl

/**
 * Holds one CommAdapter item view; setters chain.
 */
class XQuickViewHolder(val itemView: View) {

    fun <V : View> getView(@IdRes id: Int): V? = itemView.findViewById(id)

    fun setText(@IdRes id: Int, text: CharSequence?): XQuickViewHolder {
        getView<TextView>(id)?.text = text
        return this
    }

    fun setImgNet(@IdRes id: Int, src: String?): XQuickViewHolder {
        // A null src is passed on as "" rather than skipping the call.
        getView<ImageView>(id)?.netUrl(src ?: "")
        return this
    }

    fun setImgNet(@IdRes id: Int, src: String?, callback: ImgLoaderCallback?): XQuickViewHolder {
        getView<ImageView>(id)?.let { netUrl(it, src ?: "", callback) }
        return this
    }

    fun setVisible(@IdRes id: Int, visible: Boolean): XQuickViewHolder {
        // false gives GONE, so the hidden view also stops taking space.
        getView<View>(id)?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener?): XQuickViewHolder {
        // Sets the listener on the item's root view; null clears it.
        itemView.setOnClickListener(listener)
        return this
    }

    fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener?): XQuickViewHolder {
        getView<View>(id)?.setOnClickListener(listener)
        return this
    }
}
