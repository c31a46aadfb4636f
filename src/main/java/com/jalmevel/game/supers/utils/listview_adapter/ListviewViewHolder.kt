/*
 * Inflates a list row layout and keeps the holder in the row's tag, so a recycled row gets back
 * the same holder and the same cached child views. Children are found by id through getView, which
 * caches each one in a SparseArray after its first lookup. Every setter goes through getView and
 * returns the holder, so calls can be chained. A setter does nothing when the id is not in the
 * layout. Image URLs are handed to netUrl or netUrlNor, and the first of these can fall back to a
 * drawable when loading fails.
 */
package com.jalmevel.game.supers.utils.listview_adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalmevel.game.supers.utils.ImgLoaderCallback
import com.jalmevel.game.supers.utils.netUrl
import com.jalmevel.game.supers.utils.netUrlNor

class ListviewViewHolder(context: Context?, parent: ViewGroup?, layoutId: Int) {

    companion object {
        /**
         * Reuses the holder stored in a recycled row's tag. A non-null convertView must therefore
         * have been inflated by this class, or the cast throws. Only a null convertView inflates
         * the layout again.
         */
        @JvmStatic
        fun get(context: Context?, convertView: View?, parent: ViewGroup?, layoutId: Int): ListviewViewHolder {
            val holder: ListviewViewHolder
            if (convertView == null) {
                holder = ListviewViewHolder(context, parent, layoutId)
            } else {
                holder = convertView.tag as ListviewViewHolder
            }

            return holder
        }
    }

    /**
     * Id-to-view cache that getView fills on demand. A stored null reads the same as a missing
     * entry, so an id absent from the layout is searched for again on each call.
     */
    private val mViews = SparseArray<View>()

    val convertView: View

    init {
        // Inflating with attachToRoot false lets the adapter return convertView itself. The tag
        // set on the next line is what get() reads back when the row is recycled.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
        convertView.tag = this
    }

    // Looks the view up once and caches it by id
    fun <T : View> getView(viewId: Int): T? {
        var view: View? = mViews.get(viewId)
        if (view == null) {
            view = convertView.findViewById<View>(viewId)
            mViews.put(viewId, view)
        }
        return if (view != null) {
            // The cast is unchecked, so asking for the wrong view type only fails with
            // ClassCastException where the caller uses the result.
            view as T
        } else null
    }

    fun setBgResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        val view = getView<View>(viewId)
        view?.let { it.setBackgroundResource(drawableId) }
        return this
    }

    fun setImageResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.let { it.setImageResource(drawableId) }
        return this
    }

    /**
     * An errorPlace of 0 means there is no fallback. Any other value is set through
     * setImageResource when the load fails. A null URL is passed to netUrl as an empty string.
     */
    fun setImageByUrl(viewId: Int, imgUrl: String?, errorPlace: Int = 0): ListviewViewHolder {
        val view = getView<ImageView>(viewId)

        if (view != null) {
            netUrl(view, imgUrl ?: "", object : ImgLoaderCallback {
                override fun onSuccess() {
                }

                override fun onError(exception: Exception) {
                    errorPlace.let {
                        if (it != 0) {
                            setImageResource(viewId, it)
                        }
                    }
                }

            })

        }
        return this
    }

    fun setImageByNorUrl(viewId: Int, imgUrl: String?): ListviewViewHolder {
        // A null or empty URL returns before the view is touched, so the image a recycled row
        // already showed stays in place.
        if ((imgUrl ?: "").length == 0) return this

        val view = getView<ImageView>(viewId)
        view?.let { netUrlNor(it, imgUrl ?: "") }
        return this
    }

    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.let { it.setImageBitmap(bitmap) }
        return this
    }


    fun setText(viewId: Int, text: String?): ListviewViewHolder {
        val view = getView<TextView>(viewId)
        view?.let { it.text = text }
        return this
    }

    fun setText(viewId: Int, text: CharSequence?): ListviewViewHolder {
        val v = getView<TextView>(viewId)
        v?.let { it.text = text }
        return this
    }

    fun setTextColor(viewId: Int, mTextColor: Int): ListviewViewHolder {
        val view = getView<TextView>(viewId)
        view?.let { it.setTextColor(mTextColor) }
        return this
    }

    fun setViewOnClick(viewId: Int, mOnClick: View.OnClickListener): ListviewViewHolder {
        val v = getView<View>(viewId)
        v?.let { it.setOnClickListener(mOnClick) }
        return this
    }

    fun setViewSelected(viewId: Int, flag: Boolean): ListviewViewHolder {
        val v = getView<View>(viewId)
        v?.let { it.setSelected(flag) }
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder {
        val view = getView<View>(viewId)
        // Hidden views use GONE, so they give up their layout space instead of leaving a gap.
        view?.let { it.setVisibility(if (visible) View.VISIBLE else View.GONE) }
        return this
    }


}
