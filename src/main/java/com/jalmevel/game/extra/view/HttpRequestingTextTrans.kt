/*
 * Text view that shows the agent_on_request_waiting string through tr whenever it is attached to a
 * window.
 */
package com.jalmevel.game.extra.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jalmevel.game.R
import com.jalmevel.game.supers.utils.tr

class HttpRequestingTextTrans @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so it replaces any text set from XML or code before the view was
        // attached.
        text = tr(R.string.agent_on_request_waiting)
    }

}
