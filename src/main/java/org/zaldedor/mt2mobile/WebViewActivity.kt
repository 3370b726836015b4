/*
 * Builds a lone WebView in code as the whole screen, with JavaScript on and a plain WebViewClient
 * so pages and links load inside it; a missing extra leaves the page blank.
 */
package org.zaldedor.mt2mobile

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity

/**
 * Shows the survey page given in the intent's "URL" extra.
 */
class WebViewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("URL")?.let { webView.loadUrl(it) }
    }
}
