// Stand-in for panelSwitchHelper's LinearContentContainer (com.effective.android.panel; not served): the content above the panels; edit_view names its input.
package com.effective.android.panel.view.content

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jalmevel.game.R

class LinearContentContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    val editViewId: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LinearContentContainer)
        editViewId = a.getResourceId(R.styleable.LinearContentContainer_edit_view, NO_ID)
        a.recycle()
    }
}
