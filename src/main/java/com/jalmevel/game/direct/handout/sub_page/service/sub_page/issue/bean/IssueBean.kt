package com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.bean

/** One FAQ entry of the question list. */
data class IssueBean(
    val question_id: String = "",
    val title: String? = null,
    val description: String? = null
)
