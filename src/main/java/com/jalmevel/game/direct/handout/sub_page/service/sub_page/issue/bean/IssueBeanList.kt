package com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.bean

/** A page of the question list. */
data class IssueBeanList(
    val list: List<IssueBean>? = null
)
