/*
 * The constructor turns on JavaScript and DOM storage, installs the given clients and exposes this
 * object to the page under INTERFACE_NAME. SCRIPT, once injected, defines the page's
 * WebViewJavascriptBridge on top of it. A page call goes from the script to send, to the handler
 * found by name, to a Response. That Response's callback quotes the id and data into a call to
 * _handleResponse. A name with no handler is only logged, and the page's callback then never runs.
 */
package com.telrirex.aii.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import library.Log2
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The page's `WebViewJavascriptBridge.callHandler(name, data, callback)`: the page's call reaches the
 * registered [Handler] on the main thread as a JSON string, and the handler's answer goes back once to
 * the page's callback, as a JSON string.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebViewJavascriptBridge(
    private val activity: Activity, private val webView: WebView, client: WebViewClient, chromeClient: WebChromeClient
) {
    interface Handler {
        fun handle(data: String, raw: ResponseCallback)
    }

    interface ResponseCallback {
        fun callback(data: String)
    }

    /**
     * There is no lock on this map. send reads it on the main thread, so registerHandler belongs
     * on the main thread as well.
     */
    private val handlers = HashMap<String, Handler>()

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = client
        webView.webChromeClient = chromeClient
        // The @JavascriptInterface methods of this object, here only send, can be called by any
        // page loaded in this view.
        webView.addJavascriptInterface(this, INTERFACE_NAME)
    }

    fun registerHandler(name: String, handler: Handler) {
        handlers[name] = handler
    }

    /** Called by the page's script (on the JavaBridge thread). */
    @JavascriptInterface
    fun send(handlerName: String, data: String?, callbackId: String?) {
        activity.runOnUiThread {
            val handler = handlers[handlerName]
            if (handler == null) {
                Log2.d("WebViewJavascriptBridge", "no handler: $handlerName")
                return@runOnUiThread
            }
            // A null data from the page reaches the handler as an empty string.
            handler.handle(data ?: "", Response(callbackId))
        }
    }

    private inner class Response(private val callbackId: String?) : ResponseCallback {
        private val answered = AtomicBoolean(false)

        override fun callback(data: String) {
            // With no callback id there is nowhere to answer. The flag makes any second answer
            // from the same handler call do nothing.
            if (callbackId.isNullOrEmpty() || !answered.compareAndSet(false, true)) return
            // JSONObject.quote escapes quotes, backslashes and control characters, so any string
            // becomes a valid JavaScript string literal. The page receives it as a string, not as
            // an object.
            val script = "WebViewJavascriptBridge._handleResponse(${JSONObject.quote(callbackId)},${JSONObject.quote(data)});"
            // post moves evaluateJavascript to the view's thread, since callback may be called
            // from any thread.
            webView.post { webView.evaluateJavascript(script, null) }
        }
    }

    companion object {
        const val INTERFACE_NAME = "AiiJsBridge"

        /** The page side, injected on each page load; it also runs the page's WVJBCallbacks and ready event. */
        const val SCRIPT = "(function(){if(window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._native)return;" +
                "var cbs={},seq=0;" +
                "window.WebViewJavascriptBridge={_native:true," +
                "callHandler:function(name,data,cb){if(typeof data==='function'){cb=data;data=null;}" +
                "var id='cb_'+(++seq)+'_'+Date.now();if(cb)cbs[id]=cb;" +
                "$INTERFACE_NAME.send(name,typeof data==='string'?data:JSON.stringify(data==null?{}:data),id);}," +
                "_handleResponse:function(id,resp){var cb=cbs[id];if(cb){delete cbs[id];cb(resp);}}};" +
                "var w=window.WVJBCallbacks;if(w){delete window.WVJBCallbacks;for(var i=0;i<w.length;i++)w[i](window.WebViewJavascriptBridge);}" +
                "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');" +
                "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();"
    }
}
