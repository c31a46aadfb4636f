package com.jalmevel.game.supers.views.possess

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.visibleAlphaAnimation

/**
 * One panel of the panel stack. Its layout is inflated at construction into mContentView; the
 * panel is shown by addToParent(host) (a root panel of mParentView) or addToParent(panelView)
 * (pushed above that panel, which it hides), and only then initView() and enterInAnim() run.
 * removeFromParent() pops the panel and shows the one below again; a root panel asks its host
 * to close everything. removeAllFromParent() closes this panel and every panel below it.
 */
abstract class NeoPanel(
    protected val mContext: Context,
    protected val mParentView: ViewGroup
) : NeoPanelHost {

    protected var mContentView: NeoPanelView? = NeoPanelView(mContext).also {
        LayoutInflater.from(mContext).inflate(getLayoutId(), it, true)
        it.mCurrentProxy = this
    }

    private var mHost: NeoPanelHost? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun layoutParams(): FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER
    )

    open fun enterInAnim(mPreView: NeoPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    /** Called once the panel has left its parent (also when the screen is destroyed). */
    open fun onRemove() {}

    override fun addToParent(host: NeoPanelHost?) {
        mHost = host
        attach(null)
    }

    override fun addToParent(panelView: NeoPanelView?) {
        mHost = panelView?.mCurrentProxy
        attach(panelView)
    }

    private fun attach(preView: NeoPanelView?) {
        val panelView = mContentView ?: return
        panelView.mPreView = preView
        (panelView.parent as? ViewGroup)?.removeView(panelView)
        mParentView.addView(panelView, layoutParams())
        (mContext as? LifecycleOwner)?.lifecycle?.addObserver(this)
        initView()
        enterInAnim(preView)
    }

    private fun detach() {
        val panelView = mContentView ?: return
        val parent = panelView.parent as? ViewGroup ?: return
        parent.removeView(panelView)
        (mContext as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        onRemove()
    }

    override fun removeFromParent() {
        val preView = mContentView?.mPreView
        detach()
        if (preView != null) {
            preView.visibleAlphaAnimation()
            preView.mCurrentProxy?.onReViews()
        } else {
            mHost?.removeAllFromParent()
        }
    }

    override fun removeAllFromParent() {
        detach()
        mHost?.removeAllFromParent()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            onRemove()
        }
    }
}
