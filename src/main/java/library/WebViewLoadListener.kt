package library

import android.webkit.WebView

/** What a page's load tells its screen. */
interface WebViewLoadListener {
    fun onPageFinished()

    fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)
}
