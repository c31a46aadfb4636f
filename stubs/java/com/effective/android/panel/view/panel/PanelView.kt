// Stand-in for panelSwitchHelper's PanelView (com.effective.android.panel; not served): a panel shown in place of the keyboard, opened by its trigger view.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalmevel.game.R

/** Holds panel_layout; panel_trigger is the id of the view that opens it. */
class PanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val bindingTriggerViewId: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PanelView)
        bindingTriggerViewId = a.getResourceId(R.styleable.PanelView_panel_trigger, NO_ID)
        val layout = a.getResourceId(R.styleable.PanelView_panel_layout, 0)
        a.recycle()
        if (layout != 0) LayoutInflater.from(context).inflate(layout, this, true)
        visibility = GONE
    }
}
