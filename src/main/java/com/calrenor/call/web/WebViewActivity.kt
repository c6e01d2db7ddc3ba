package com.calrenor.call.web

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the page of the "url" extra.
 */
class WebViewActivity : Activity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        // Links open inside this view instead of in a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // With no "url" extra nothing is loaded, and the view stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        // The view is created in code and owned by this activity alone, so it is freed here with
        // it.
        webView.destroy()
        super.onDestroy()
    }
}
