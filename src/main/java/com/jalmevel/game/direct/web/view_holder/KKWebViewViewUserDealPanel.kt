/*
 * Shows a web page as a centered card over a dimmed backdrop that covers the whole parent, and the
 * card slides in from the bottom. initView wires the views, sizes the card from the screen, loads
 * the URL given to setWebUrl and starts onWebViewStyle. onWebViewStyle checks every 500 ms until
 * the page has finished, then hides the progress bar and runs injectJs to recolor the page body
 * with two app color resources. The backdrop mZone gets its dim color 500 ms after setup and, like
 * the back button, closes the panel when tapped. The right-side action clears the user through
 * Agent and finishes the hosting Activity.
 */
package com.jalmevel.game.direct.web.view_holder

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.web.widget.KKWebView
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.visibleVerticalTranBottomAnimation
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel

class KKWebViewViewUserDealPanel(context: Context, mParentView: ViewGroup) : NeoPanel(context, mParentView),
        View.OnClickListener {
    init {
        // The panel stays hidden until the bottom slide-in in enterInAnim.
        mContentView?.visibility = View.GONE
    }
    private var mWebView: KKWebView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var leftTitle = ""
    private var rightTitle = ""
    private var url = ""
    private var mIcon: ImageView? = null
    private var mProgressBar: ProgressBar? = null
    private var mZone: View? = null

    // Reads a color resource as a string and keeps only the last six hex digits (drops alpha)
    private fun getColorString(i: Int): String {
        // For example "#ff112233" (length 9) keeps "112233" and becomes "#112233"; a string of six
        // characters or fewer comes back unchanged, with no '#' added.
        var color = Agent.getContext().resources.getString(i)
        if (color.length > 6) {
            color = color.substring(color.length - 6, color.length)
            color = "#$color"
        }
        return color
    }

    private fun injectJs() {
        // The colors are joined into the script as raw text, so they must stay plain hex strings
        // with no quote characters.
        val bgColor = getColorString(R.color.agent_cs_d5e3fe)
        val textColor = getColorString(R.color.agent_gray_1)
        // This runs only from onWebViewStyle after the page has finished, so document.body exists;
        // the null callback discards the script result.
        mWebView?.evaluateJavascript(
                "document.body.style.backgroundColor=\"" + bgColor + "\";" +
                        "document.body.style.color=\"" + textColor + "\";", null)
    }

    // Polls until the page has finished loading, then hides the progress bar and restyles the page
    private fun onWebViewStyle() {
        // A null web view counts as finished (null != false), so the bar is hidden and injectJs
        // runs, and its call on the null web view does nothing.
        if (mWebView?.onPageFinished != false) {
            mProgressBar?.goneAlphaAnimation()
            injectJs()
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
        mContentView?.visibleVerticalTranBottomAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_web_view_2_user
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        mZone = mContentView?.findViewById(R.id.mZone)
        // The dim backdrop color is applied 500 ms after initView, not immediately.
        mZone?.postDelayed({
            mZone?.setBackgroundColor(ContextCompat.getColor(Agent.getContext(), R.color.agent_blackAlpha55))
        }, 500)
        val content = mContentView?.findViewById<View?>(R.id.mUserContent)
        // The params are assigned back so the new size is applied; for example a screen 2340 px
        // wide and 1080 px high gives a card 1170 px wide and 648 px high.
        content?.layoutParams = content?.layoutParams?.apply {
            height = (ScreenUtils.getScreenHeight() * 0.6f).toInt()
            width = (ScreenUtils.getScreenWidth() * 0.5f).toInt()
        }
        mWebView?.setBackgroundColor(0)
        mWebView?.background?.alpha = 0
        setUi()
        Log.d(TAG, "initView: $url")
        // The URL is read here, so setWebUrl must come before initView.
        mWebView?.withLoad(url)
        val ids = intArrayOf(
                R.id.img_web_view_back,
                R.id.tv_web_view_sw,
                R.id.mZone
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
        // The outer panel fills the parent and centers its content, so the backdrop covers
        // everything while the sized card sits inside it.
        params.gravity = Gravity.CENTER
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A tap on the backdrop closes the panel the same way the back button does.
            R.id.img_web_view_back, R.id.mZone -> {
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

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }

    /**
     * Chainable setters; their values are read only in initView, so both must be called before it
     * runs.
     */
    fun setTitleTxt(leftTitle: String): KKWebViewViewUserDealPanel {
        this.leftTitle = leftTitle
        return this
    }

    fun setWebUrl(url: String): KKWebViewViewUserDealPanel {
        this.url = url
        return this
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
