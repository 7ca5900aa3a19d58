/*
 * Adds a horizontal ProgressBar as a child of the WebView, pinned at 0,0 and 3 dp tall. It is
 * public so that page-loading code can set its progress on a 0–100 scale.
 */
package com.telrirex.aii.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

/** The page's WebView with a thin loading bar along its top edge. */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        progressBar.max = 100
        // 3 dp in pixels: at a density of 2.75 that is 8.25, cut to 8.
        val height = (3 * resources.displayMetrics.density).toInt()
        @Suppress("DEPRECATION")
        addView(progressBar, AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0))
    }
}
