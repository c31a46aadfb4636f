package com.jalmevel.game.supers.utils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Text with styled parts: first(part) selects the first occurrence of part, and the following
 * calls style the selection.
 */
class StyledSpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {
    private var start = 0
    private var end = 0

    fun first(part: String): StyledSpannableString {
        val i = toString().indexOf(part)
        start = if (i < 0) 0 else i
        end = if (i < 0) 0 else i + part.length
        return this
    }

    fun bold(): StyledSpannableString {
        setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun textColor(@ColorRes color: Int): StyledSpannableString {
        setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** Makes the selection a link of that colour in tv. */
    fun onClick(tv: TextView, @ColorRes color: Int, action: () -> Unit): StyledSpannableString {
        val linkColor = ContextCompat.getColor(context, color)
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = action()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = linkColor
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.movementMethod = LinkMovementMethod.getInstance()
        return this
    }
}
