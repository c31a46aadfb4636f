package com.jalmevel.game.direct.web.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView of the document panels; onPageFinished tells the panels' polling when the page is in.
 */
class KKWebView : WebView {

    var onPageFinished = false
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @SuppressLint("SetJavaScriptEnabled")
    fun withLoad(url: String) {
        onPageFinished = false
        // JS is needed by evaluateJavascript in the panels.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onPageFinished = true
            }
        }
        loadUrl(url)
    }

    fun onDestroy() {
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }
}
