package com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.bean

/** A search hit; also kept as a history tag, told apart by its toString(). */
data class IssueSearchBean(
    val question_id: String = "",
    val title: String? = null
)
