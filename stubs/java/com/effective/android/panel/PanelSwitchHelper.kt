// Stand-in for panelSwitchHelper (com.effective.android.panel; not served): switches between the keyboard and the panels of a PanelSwitchLayout.
package com.effective.android.panel

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.effective.android.panel.view.content.LinearContentContainer
import com.effective.android.panel.view.panel.PanelContainer
import com.effective.android.panel.view.panel.PanelView

/**
 * Built on a fragment whose view holds a PanelSwitchLayout. A tap on a panel's trigger shows that
 * panel in place of the keyboard (again: back to the keyboard); a tap in the input shows the
 * keyboard; back closes whichever is open.
 */
class PanelSwitchHelper private constructor(private val builder: Builder) {

    private var root: View? = null
    private var editText: EditText? = null
    private var container: PanelContainer? = null
    private val panels = mutableListOf<PanelView>()
    private var current: PanelView? = null
    private var keyboardShown = false

    private fun bind(view: View) {
        root = view
        val content = find(view, LinearContentContainer::class.java).firstOrNull()
        editText = content?.let { view.findViewById(it.editViewId) }
        container = find(view, PanelContainer::class.java).firstOrNull()
        panels.addAll(find(view, PanelView::class.java))
        editText?.setOnFocusChangeListener { v, hasFocus ->
            builder.focus.forEach { it.onFocusChange?.invoke(v, hasFocus) }
            if (hasFocus) showKeyboard()
        }
        editText?.setOnClickListener { v ->
            builder.click.forEach { it.onClickBefore?.invoke(v) }
            showKeyboard()
        }
        panels.forEach { panel ->
            view.findViewById<View>(panel.bindingTriggerViewId)?.setOnClickListener { v ->
                builder.click.forEach { it.onClickBefore?.invoke(v) }
                if (current == panel) showKeyboard() else showPanel(panel)
            }
        }
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            if (visible != keyboardShown) {
                keyboardShown = visible
                val h = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                builder.keyboard.forEach { it.onKeyboardChange?.invoke(visible, h) }
            }
            ViewCompat.onApplyWindowInsets(v, insets)
        }
    }

    private fun <T : View> find(v: View, type: Class<T>): List<T> {
        val ls = mutableListOf<T>()
        if (type.isInstance(v)) ls.add(type.cast(v)!!)
        if (v is ViewGroup) for (i in 0 until v.childCount) ls.addAll(find(v.getChildAt(i), type))
        return ls
    }

    private fun imm() = root?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    private fun hidePanel() {
        val panel = current ?: return
        current = null
        panel.visibility = View.GONE
        container?.visibility = View.GONE
        builder.panel.forEach { it.onPanelSizeChange?.invoke(panel, isPortrait(), panel.width, panel.height, panel.width, 0) }
    }

    private fun showKeyboard() {
        hidePanel()
        editText?.requestFocus()
        editText?.let { imm()?.showSoftInput(it, 0) }
        builder.panel.forEach { it.onKeyboard?.invoke() }
    }

    private fun showPanel(panel: PanelView) {
        hidePanel()
        editText?.let { imm()?.hideSoftInputFromWindow(it.windowToken, 0) }
        current = panel
        container?.visibility = View.VISIBLE
        panel.visibility = View.VISIBLE
        // The panel height is a fixed 260 dp scaled by screen density, whereas panelSwitchHelper
        // sizes each panel to the soft keyboard height it has measured. At density 2.0, for
        // example, every panel is 520 px tall here.
        val height = (root?.resources?.displayMetrics?.density ?: 1f).times(PANEL_HEIGHT_DP).toInt()
        val lp = panel.layoutParams
        lp.height = height
        panel.layoutParams = lp
        builder.panel.forEach {
            it.onPanel?.invoke(panel)
            it.onPanelSizeChange?.invoke(panel, isPortrait(), 0, 0, root?.width ?: 0, height)
        }
    }

    private fun isPortrait() =
        root?.resources?.configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE

    /** Closes the open panel or keyboard; false when neither was open. */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (current == null && !keyboardShown) return false
        hidePanel()
        editText?.let { imm()?.hideSoftInputFromWindow(it.windowToken, 0) }
        editText?.clearFocus()
        builder.panel.forEach { it.onNone?.invoke() }
        return true
    }

    class Builder(private val fragment: Fragment) {
        internal val focus = mutableListOf<OnEditFocusChangeListenerBuilder>()
        internal val click = mutableListOf<OnViewClickListenerBuilder>()
        internal val keyboard = mutableListOf<OnKeyboardStateListenerBuilder>()
        internal val panel = mutableListOf<OnPanelChangeListenerBuilder>()
        internal val measurers = mutableListOf<ContentScrollMeasurerBuilder>()
        internal var scrollOutside = false

        /** Content may be scrolled above the panel; the content here shrinks instead. */
        fun contentScrollOutsideEnable(enable: Boolean) = apply { scrollOutside = enable }

        fun addEditTextFocusChangeListener(block: OnEditFocusChangeListenerBuilder.() -> Unit) =
            apply { focus.add(OnEditFocusChangeListenerBuilder().apply(block)) }

        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit) =
            apply { click.add(OnViewClickListenerBuilder().apply(block)) }

        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit) =
            apply { keyboard.add(OnKeyboardStateListenerBuilder().apply(block)) }

        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit) =
            apply { panel.add(OnPanelChangeListenerBuilder().apply(block)) }

        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit) =
            apply { measurers.add(ContentScrollMeasurerBuilder().apply(block)) }

        /** Binds to the fragment's view now, or as soon as it is created. */
        fun build(): PanelSwitchHelper {
            val helper = PanelSwitchHelper(this)
            val view = fragment.view
            if (view != null) helper.bind(view)
            else fragment.viewLifecycleOwnerLiveData.observe(fragment) { owner ->
                if (owner != null && helper.root == null) fragment.view?.let { helper.bind(it) }
            }
            return helper
        }
    }

    class OnEditFocusChangeListenerBuilder {
        internal var onFocusChange: ((View?, Boolean) -> Unit)? = null
        fun onFocusChange(block: (view: View?, hasFocus: Boolean) -> Unit) { onFocusChange = block }
    }

    class OnViewClickListenerBuilder {
        internal var onClickBefore: ((View?) -> Unit)? = null
        fun onClickBefore(block: (view: View?) -> Unit) { onClickBefore = block }
    }

    class OnKeyboardStateListenerBuilder {
        internal var onKeyboardChange: ((Boolean, Int) -> Unit)? = null
        fun onKeyboardChange(block: (visible: Boolean, height: Int) -> Unit) { onKeyboardChange = block }
    }

    class OnPanelChangeListenerBuilder {
        internal var onKeyboard: (() -> Unit)? = null
        internal var onNone: (() -> Unit)? = null
        internal var onPanel: ((PanelView?) -> Unit)? = null
        internal var onPanelSizeChange: ((PanelView?, Boolean, Int, Int, Int, Int) -> Unit)? = null
        fun onKeyboard(block: () -> Unit) { onKeyboard = block }
        fun onNone(block: () -> Unit) { onNone = block }
        fun onPanel(block: (view: PanelView?) -> Unit) { onPanel = block }
        fun onPanelSizeChange(block: (panelView: PanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit) {
            onPanelSizeChange = block
        }
    }

    /** How far the content scrolls when a panel opens; kept for the caller, the content here shrinks. */
    class ContentScrollMeasurerBuilder {
        internal var distance: ((Int) -> Int)? = null
        internal var viewId: (() -> Int)? = null
        fun getScrollDistance(block: (defaultDistance: Int) -> Int) { distance = block }
        fun getScrollViewId(block: () -> Int) { viewId = block }
    }

    companion object {
        private const val PANEL_HEIGHT_DP = 260f
    }
}
