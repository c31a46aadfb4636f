package com.jalmevel.game.supers.views.htmltextview

import android.text.Html
import android.text.Spanned

/** Turns html into text for a TextView, trailing blank lines dropped. */
object HtmlFormatter {
    @JvmStatic
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned? {
        val html = builder.html ?: return null
        val spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, builder.imageGetter, null)
        var end = spanned.length
        while (end > 0 && Character.isWhitespace(spanned[end - 1])) end--
        return spanned.subSequence(0, end) as Spanned
    }
}
