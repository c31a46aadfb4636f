package com.jalmevel.game.direct.handout.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

/** Input filters for the work order text. */
object CharFilter {
    /** Drops line breaks (\n, \r) from what is typed or pasted. */
    fun noLineBreakFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val s = source.subSequence(start, end)
        if (s.any { it == '\n' || it == '\r' }) s.filterNot { it == '\n' || it == '\r' } else null
    }
}
