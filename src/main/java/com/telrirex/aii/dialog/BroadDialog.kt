/*
 * Shows a non-cancelable notice dialog that renders a bundled HTML asset in a WebView. Its agree
 * button stays disabled for a ten-second countdown. The views are looked up lazily, so they
 * resolve only once onCreate has set the content view. When the timer finishes, the button is
 * re-enabled and recoloured, and clicking it just dismisses the dialog.
 */
package com.telrirex.aii.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrirex.aii.R

/**
 * @Description: 告知函
 */
class BroadDialog(mContext: Context) : Dialog(mContext, R.style.Dialog) {

    /**
     * Lazy lookup, so first access must come after setContentView or findViewById finds nothing.
     */
    private val webView by lazy { findViewById<WebView>(R.id.wv_web) }
    private val agreeButton by lazy { findViewById<TextView>(R.id.tv_agree) }

    companion object {
        fun onAgreeClicked(dialog: BroadDialog, view: View) {
            dialog.dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_broad)
        setCancelable(false)

        agreeButton.setOnClickListener { onAgreeClicked(this, it) }

        webView.apply {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to another app.
            webViewClient = WebViewClient()
            loadUrl("file:///android_asset/personinfo_pro.html")
        }

        agreeButton.run {
            // The button stays disabled and grey until the timer below finishes.
            isEnabled = false
            setTextColor(ContextCompat.getColor(this@BroadDialog.context, R.color.main_gray_light))
        }

        // Runs 10000 ms in total with 1000 ms ticks. The label divides millisUntilFinished by 1000
        // using integer division, so 9500 ms remaining reads 9s.
        object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                agreeButton.text = "我已阅读并同意告知(${millisUntilFinished / 1000}s)"
            }

            override fun onFinish() {
                agreeButton.run {
                    text = "我已阅读并同意告知"
                    isEnabled = true
                    setTextColor(ContextCompat.getColor(this@BroadDialog.context, R.color.colorPrimary))
                }
            }
        }.start()
    }
}
