/*
 * A RecyclerView view holder with chainable setters for text, HTML, selection, check state,
 * visibility, gravity and network images on child views found by id. Each setter looks the view up
 * through the inherited getView and returns the same holder, so a provider's convert can chain
 * several calls in one expression.
 */
package com.jalmevel.game.supers.agent.adapter

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalmevel.game.supers.utils.StyledSpannableString
import com.jalmevel.game.supers.utils.netUrl
import com.jalmevel.game.supers.utils.netUrlNor
import com.jalmevel.game.supers.utils.netVideoUrl
import com.jalmevel.game.supers.utils.safeRequestLayout

class RecyclerViewHolder(view: View) : BaseViewHolder(view) {

    override fun setText(@IdRes id: Int, text: CharSequence?): RecyclerViewHolder {
        getView<TextView>(id).text = text
        return this
    }

    /**
     * Unlike the CharSequence overload, this one also requests a layout after setting the string,
     * so the TextView is measured again for the new text.
     */
    fun setText(id: Int, str: String?): RecyclerViewHolder {
        getView<TextView>(id).apply {
            text = str
            requestLayout()
        }
        return this
    }

    fun setViewSelect(id: Int, isSelected: Boolean): RecyclerViewHolder {
        getView<View>(id).apply {
            setSelected(isSelected)
        }
        return this
    }

    fun setCheckBoxChecked(id: Int, isChecked: Boolean): RecyclerViewHolder {
        getView<CheckBox>(id).apply {
            setChecked(isChecked)
        }
        return this
    }

    /**
     * Switches the TextView to a software layer before setting the spans. The layer type stays on
     * the view after this call, including when the holder is reused for another item.
     */
    fun setText(id: Int, spannableString: SpannableString?): RecyclerViewHolder {
        getView<TextView>(id).apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            text = spannableString
        }
        return this
    }

    /**
     * Sets the text without touching the layer type, unlike the SpannableString overload.
     */
    fun setText(id: Int, spannableString: StyledSpannableString?): RecyclerViewHolder {
        getView<TextView>(id).apply {
            text = spannableString
        }
        return this
    }

    /**
     * The Int is read as a string resource id and resolved by TextView.setText(Int).
     */
    override fun setText(@IdRes id: Int, @StringRes text: Int): RecyclerViewHolder {
        getView<TextView>(id).setText(text)
        return this
    }

    /**
     * Null text becomes an empty string. On API 24 and up, it parses with FROM_HTML_MODE_LEGACY
     * and no image getter or tag handler; older devices use the single-argument fromHtml.
     */
    fun setHtmlText(resId: Int, text: String?): RecyclerViewHolder {
        getView<TextView>(resId).text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                text ?: "",
                Html.FROM_HTML_MODE_LEGACY,
                null,
                null
            ) else Html.fromHtml(text ?: "")
        return this
    }

    /**
     * The cast throws ClassCastException if id names a view that is not an ImageView. A null url
     * is passed on as an empty string.
     */
    fun setImageNetUrl(id: Int, url: String?): RecyclerViewHolder {
        (getView<View>(id) as ImageView).netUrl(url ?: "")
        return this
    }

    /**
     * Same cast and null handling as setImageNetUrl, but loads through netUrlNor.
     */
    fun setImageNetUrlNor(id: Int, url: String?): RecyclerViewHolder {
        (getView<View>(id) as ImageView).netUrlNor(url ?: "")
        return this
    }

    /**
     * Same cast and null handling as setImageNetUrl, but loads through netVideoUrl.
     */
    fun setVideoNetUrl(id: Int, url: String?): RecyclerViewHolder {
        (getView<View>(id) as ImageView).netVideoUrl(url ?: "")
        return this
    }

    fun setViewVisible(@IdRes id: Int, b: Boolean): RecyclerViewHolder {
        // GONE takes the view out of layout; setViewVisibleOrInvisible hides with INVISIBLE instead.
        getView<View>(id).visibility = if (b) View.VISIBLE else View.GONE
        return this
    }

    /**
     * INVISIBLE hides the view but keeps its space in the layout.
     */
    fun setViewVisibleOrInvisible(@IdRes id: Int, b: Boolean): RecyclerViewHolder {
        getView<View>(id).visibility = if (b) View.VISIBLE else View.INVISIBLE
        return this
    }



    fun setViewRequestLayout(@IdRes id: Int): RecyclerViewHolder {
        getView<View>(id).safeRequestLayout()
        return this
    }

    /**
     * gravity takes android.view.Gravity flags, for example Gravity.CENTER or Gravity.START or
     * Gravity.CENTER_VERTICAL.
     */
    fun setTextGravity(@IdRes id: Int, gravity: Int): RecyclerViewHolder {
        getView<TextView>(id).apply {
            setGravity(gravity)
        }
        return this
    }

}
