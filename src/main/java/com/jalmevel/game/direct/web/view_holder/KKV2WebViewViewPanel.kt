/*
 * Shows a web page in a panel hosted by NeoPanel, with a header that holds the app icon, a
 * title and an optional right-side action. Callers chain setTitleTxt and setWebUrl before initView
 * runs, because initView reads those fields to fill the header and start loading. While the page
 * loads, onWebViewStyle checks again every 500 ms and fades out the progress bar once loading has
 * finished. Back detaches the panel and destroys its web view; the right-side action clears the
 * user through Agent and finishes the hosting Activity.
 */
package com.jalmevel.game.direct.web.view_holder

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.web.widget.KKWebView
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.visibleFromLeftAnimation
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel

class KKV2WebViewViewPanel(context: Context, mParentView: ViewGroup) : NeoPanel(context, mParentView),
        View.OnClickListener {
    init {
        // The content view starts hidden, and enterInAnim is the step that brings it on screen.
        mContentView?.visibility = View.GONE
    }

    private var mWebView: KKWebView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var leftTitle = ""
    private var rightTitle = ""
    private var url = ""
    private var isHalfWidth = false
    private var mIcon: ImageView? = null
    private var mProgressBar: ProgressBar? = null

    // Polls until the page has finished loading, then hides the progress bar
    private fun onWebViewStyle() {
        // A null web view counts as finished, since null != false, so the bar is hidden and no
        // retry is scheduled.
        if (mWebView?.onPageFinished != false) {
            mProgressBar?.goneAlphaAnimation()
        } else {
            mWebView?.postDelayed({ onWebViewStyle() }, 500)
        }
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun enterInAnim(mPreView: NeoPanelView?) {
        // The previous panel view fades out in the same call that starts this panel sliding in from the
        // left.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_web_view_2
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        // Color 0 and alpha 0 clear the web view background, so the layout behind it shows
        // through.
        mWebView?.setBackgroundColor(0)
        mWebView?.background?.alpha = 0
        setUi()
        Log.d(TAG, "initView: $url")
        // The URL is read here, so a setWebUrl call made after initView has run does not reach
        // this load.
        mWebView?.withLoad(url)
        val ids = intArrayOf(
                R.id.img_web_view_back,
                R.id.tv_web_view_sw
        )
        ids.forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        // The try covers only this first check; retries posted through postDelayed run outside it.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // With isHalfWidth the panel takes half the screen width, for example 1080 px gives 540
        // px; otherwise it fills the parent.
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
                // mContext must be an Activity here, or this cast throws ClassCastException.
                val nActivity = mContext as Activity
                Agent.userEvent().userClear(nActivity)
                nActivity.finish()
            }
        }
    }

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }

    fun setTitleTxt(leftTitle: String?): KKV2WebViewViewPanel {
        this.leftTitle = leftTitle.orEmpty()
        return this
    }

    fun setWebUrl(url: String?): KKV2WebViewViewPanel {
        this.url = url.orEmpty()
        return this
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // Both removal paths let the base class detach the panel first and then destroy the web
        // view.
        mWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }
}
