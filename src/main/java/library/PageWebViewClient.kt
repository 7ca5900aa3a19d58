/*
 * Tracks one page load at a time. onPageStarted clears the failure flag, and an error sets it and
 * reports at once. onPageFinished injects the bridge script and reports success only if no error
 * came in between.
 */
package library

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.telrirex.aii.webview.WebViewJavascriptBridge

/**
 * The app's pages' client: injects the bridge script when a page has loaded and tells the listener
 * whether the main page loaded or failed (a failed load reports no finish).
 */
class PageWebViewClient(private val activity: Activity) : WebViewClient() {
    private var loadListener: WebViewLoadListener? = null
    private var failed = false

    fun setLoadListener(listener: WebViewLoadListener) {
        loadListener = listener
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Reset on every load, so an earlier error does not hide this page's finish.
        failed = false
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // The bridge script is injected after every load, failed or not, before the listener hears
        // of it.
        view.evaluateJavascript(WebViewJavascriptBridge.SCRIPT, null)
        // No finish callback is sent while the activity is finishing.
        if (!failed && !activity.isFinishing) loadListener?.onPageFinished()
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        failed = true
        loadListener?.onReceivedError(view, errorCode, description ?: "", failingUrl ?: "")
    }
}
