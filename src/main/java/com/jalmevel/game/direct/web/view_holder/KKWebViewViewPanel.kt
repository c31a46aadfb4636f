/*
 * Shows a web page in a panel with a header that holds the app icon, a title and an optional
 * right-side action, and the panel slides in from the left. Its title, right label, URL and
 * half-width flag are public properties that must be set before initView, which copies them into
 * the header and starts loading the URL. There is no progress bar or load polling. Back detaches
 * the panel and destroys the web view; the right-side action clears the user through Agent and
 * finishes the hosting Activity.
 */
package com.jalmevel.game.direct.web.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.web.widget.KKWebView
import com.jalmevel.game.supers.utils.visibleFromLeftAnimation
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel

class KKWebViewViewPanel(context: Context, mParentView: ViewGroup) : NeoPanel(context, mParentView),
        View.OnClickListener {
    init {
        // The panel stays hidden until enterInAnim runs its slide-in.
        mContentView?.visibility = View.GONE
    }
    private var mWebView: KKWebView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    var leftTitle = ""
    var rightTitle = ""
    var url = ""
    var isHalfWidth = false
    private var mIcon: ImageView? = null
    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // An empty rightTitle sets the action view to GONE, so its click listener is never
        // reached.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun enterInAnim(mPreView: NeoPanelView?) {
        // The previous panel view is left as it is here; only this panel animates.
        mContentView?.visibleFromLeftAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_web_view_1
    }

    override fun initView() {
        mIcon = mContentView?.findViewById(R.id.img_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.tv_web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        setUi()
        // initView reads url here, so the url property must be set before initView runs.
        mWebView?.withLoad(url)
        val ids = intArrayOf(
                R.id.img_web_view_back,
                R.id.tv_web_view_sw
        )
        ids.forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = if (isHalfWidth) {
            (ScreenUtils.getScreenWidth() * 0.5f).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }
            R.id.tv_web_view_sw -> {
                // mContext must be an Activity, or this cast throws ClassCastException.
                val nActivity = mContext as Activity
                Agent.userEvent().userClear(nActivity)
                nActivity.finish()
            }
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

    override fun removeFromParent() {
        // The base class detaches the panel first, and then the web view is destroyed.
        super.removeFromParent()
        mWebView?.onDestroy()
    }
}
