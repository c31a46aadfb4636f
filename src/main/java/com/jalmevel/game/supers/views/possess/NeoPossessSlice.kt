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
 * panel is shown by addToParent(hooker) (a root panel of mParentView) or addToParent(piece)
 * (pushed above that panel, which it hides), and only then initView() and enterInAnim() run.
 * removeFromParent() pops the panel and shows the one below again; a root panel asks its hooker
 * to close everything. removeAllFromParent() closes this panel and every panel below it.
 */
abstract class NeoPossessSlice(
    protected val mContext: Context,
    protected val mParentView: ViewGroup
) : NeoPossessHooker {

    protected var mContentView: NeoPossessPiece? = NeoPossessPiece(mContext).also {
        LayoutInflater.from(mContext).inflate(getLayoutId(), it, true)
        it.mCurrentProxy = this
    }

    private var mHooker: NeoPossessHooker? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun layoutParams(): FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER
    )

    open fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    /** Called once the panel has left its parent (also when the screen is destroyed). */
    open fun onRemove() {}

    override fun addToParent(hooker: NeoPossessHooker?) {
        mHooker = hooker
        attach(null)
    }

    override fun addToParent(piece: NeoPossessPiece?) {
        mHooker = piece?.mCurrentProxy
        attach(piece)
    }

    private fun attach(preView: NeoPossessPiece?) {
        val piece = mContentView ?: return
        piece.mPreView = preView
        (piece.parent as? ViewGroup)?.removeView(piece)
        mParentView.addView(piece, layoutParams())
        (mContext as? LifecycleOwner)?.lifecycle?.addObserver(this)
        initView()
        enterInAnim(preView)
    }

    private fun detach() {
        val piece = mContentView ?: return
        val parent = piece.parent as? ViewGroup ?: return
        parent.removeView(piece)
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
            mHooker?.removeAllFromParent()
        }
    }

    override fun removeAllFromParent() {
        detach()
        mHooker?.removeAllFromParent()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            onRemove()
        }
    }
}
