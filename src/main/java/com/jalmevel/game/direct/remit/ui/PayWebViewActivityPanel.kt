/*
 * Shows a payment web page and ends the screen with a result Intent. createIntent packs the
 * referer, the address and the user agent flag, and onCreate reads them to set up and load the
 * page. Every navigation then passes through onPayUrl, which finishes the screen with the paid
 * flag on a callback path or hands other schemes to the system. Back first walks the page history
 * and only then finishes with the back flag.
 */
package com.jalmevel.game.direct.remit.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalmevel.game.R
import com.jalmevel.game.direct.remit.PayWebViewActivityInterface
import com.jalmevel.game.direct.remit.model.Constants
import com.jalmevel.game.supers.agent.AgentActivity
import com.jalmevel.game.supers.agent_assiter.AgentApi

/**
 * 网页支付：loads the pay page of /pay (webview mode) or the custom conversion page. The page is
 * done when it reaches a game recharge callback page (AgentApi.callback_*); its "status" parameter
 * "success" means paid. Back leaves with PAY_WEB_VIEW_BACK.
 */
class PayWebViewActivityPanel : AgentActivity(), PayWebViewActivityInterface {

    private var mWebView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agent_pay_web_view_activity)
        // A missing extra becomes an empty string. An empty referer loads the page with no Referer
        // header.
        val referer = intent.getStringExtra("referer").orEmpty()
        val url = intent.getStringExtra("url").orEmpty()
        mWebView = findViewById<WebView>(R.id.mPayWebView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Without the WebView mark the pay page sees an ordinary mobile browser.
            if (intent.getBooleanExtra("mUserAgent", false)) {
                settings.userAgentString = settings.userAgentString.replace("; wv", "")
            }
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Both the request form and the older string form of this callback go through
                    // onPayUrl. A null address is left for the WebView to handle.
                    return onPayUrl(request?.url ?: return false)
                }

                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return onPayUrl(Uri.parse(url ?: return false))
                }
            }
            if (referer.isEmpty()) loadUrl(url) else loadUrl(url, mapOf("Referer" to referer))
        }
    }

    /**
     * True when the address is handled here instead of being loaded by the page.
     */
    private fun onPayUrl(uri: Uri): Boolean {
        val scheme = uri.scheme ?: return false
        if (scheme == "http" || scheme == "https") {
            val path = uri.path ?: return false
            // Any http(s) path that does not end in one of the three callback paths stays in the
            // WebView. Only the path is checked, so a matching path on any host ends the screen.
            if (listOf(AgentApi.callback_v1, AgentApi.callback_v2, AgentApi.callback_new).none { path.endsWith(it) }) {
                return false
            }
            // The flag is true only when the "status" query parameter equals "paid". Any other
            // value, or no parameter, is sent as false, still with RESULT_OK.
            setResult(RESULT_OK, Intent().putExtra(Constants.PAY_WEB_VIEW_RESULT, "paid" == uri.getQueryParameter("status")))
            finish()
            return true
        }
        // weixin://, alipays://, intent:// … belong to the pay apps.
        try {
            val intent = if (scheme == "intent") Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            else Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns true even when no app takes the intent and the exception is caught, so the
        // WebView never tries to load such a scheme itself.
        return true
    }

    override fun onBackPressedSupport() {
        pageBack()
    }

    override fun pageBack() {
        if (mWebView?.canGoBack() == true) {
            mWebView?.goBack()
            return
        }
        setResult(RESULT_OK, Intent().putExtra(Constants.PAY_WEB_VIEW_BACK, true))
        finish()
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy and the field is cleared, so later calls
        // through mWebView do nothing.
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, referer: String, mPayType: String, url: String, mUserAgent: Boolean): Intent {
            return Intent(context, PayWebViewActivityPanel::class.java)
                .putExtra("referer", referer)
                .putExtra("mPayType", mPayType)
                .putExtra("url", url)
                .putExtra("mUserAgent", mUserAgent)
        }
    }
}
