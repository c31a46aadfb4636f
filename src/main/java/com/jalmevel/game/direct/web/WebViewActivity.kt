/*
 * Activity that hosts one web panel inside a NeoPanelContainer and fills it from intent extras:
 * the url, both titles and a half-width flag. Callers build the intent with createIntent and start
 * it either plainly through entry or for a result through entryForResult. Back presses are
 * swallowed while the container's last panel has a previous view. Tapping the mFrame view, or the
 * panel asking its host to remove everything, closes the activity.
 */
package com.jalmevel.game.direct.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jalmevel.game.R
import com.jalmevel.game.direct.web.view_holder.KKWebViewViewPanel
import com.jalmevel.game.supers.agent.AgentActivity
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.supers.views.possess.NeoPanelHost

/**
 * web 窗口
 */
class WebViewActivity : AgentActivity(), NeoPanelHost {

    /**
     * Container found in onCreate, and null before that.
     */
    private var mRootContainer: NeoPanelContainer? = null
    private var mWebView: KKWebViewViewPanel? = null

    override fun onBackPressedSupport() {
        // A non-null mPreView on the last panel consumes the back press and keeps the activity
        // open. Otherwise default back handling runs.
        val lastVH = mRootContainer?.getLastViewHolderContentView()
        if (lastVH?.mPreView != null) return
        super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agent_web_view_frame)
        mRootContainer = findViewById(R.id.mRootContainerFrame)
        // If the container is not found, no panel is created.
        mWebView = mRootContainer?.let {
            KKWebViewViewPanel(this, it)
        }?.apply {
            // Missing extras read as empty strings or false.
            url = intent.getStringExtra("url").orEmpty()
            rightTitle = intent.getStringExtra("rightTitle").orEmpty()
            leftTitle = intent.getStringExtra("leftTitle").orEmpty()
            isHalfWidth = intent.getBooleanExtra("isHalfWidth", false)
            // The panel is configured first and then added to this activity as its host.
            addToParent(this@WebViewActivity)
        }
        findViewById<View>(R.id.mFrame).setOnClickListener { finish() }
    }

    /**
     * NeoPanelHost callback: removing all panels ends the activity.
     */
    override fun removeAllFromParent() {
        finish()
    }

    companion object {

        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String? = "",
            isHalfWidth: Boolean = false,
            url: String = ""
        ): Intent {
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("leftTitle", leftTitle)
            // rightTitle may be null, and onCreate turns a null back into an empty string with
            // orEmpty.
            intent.putExtra("rightTitle", rightTitle)
            intent.putExtra("url", url)
            intent.putExtra("isHalfWidth", isHalfWidth)
            // NEW_TASK lets entry start the activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        @JvmStatic
        fun entry(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String? = "",
            url: String = ""
        ) {
            // isHalfWidth keeps its default of false on this path.
            val intent = createIntent(mContext, leftTitle, rightTitle, url = url)
            mContext.startActivity(intent)
        }

        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle: String = "",
            rightTitle: String? = "",
            isHalfWidth: Boolean = false,
            url: String = "",
            requestCode: Int
        ) {
            val intent = createIntent(mActivity, leftTitle, rightTitle, isHalfWidth, url)
            intent.putExtra("isHalfWidth", isHalfWidth)
            // A result comes back only within the caller's task: a new task answers at once with
            // a cancel.
            intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The result comes back to the caller's onActivityResult tagged with requestCode.
            mActivity.startActivityForResult(intent, requestCode)
        }
    }

}
