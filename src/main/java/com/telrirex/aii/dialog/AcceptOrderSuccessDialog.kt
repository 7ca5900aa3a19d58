/*
 * Shows a non-cancelable dialog for an accepted order, filled from a TakeOrderResultModel's
 * message and its additional title and content. It offers two ways out. Confirm dismisses, posts a
 * RefreshOrderEvent and runs the optional listener. Work-now dismisses and opens an order page in
 * PageWebViewActivity instead. The listener is set by chaining setConfirmListener before the
 * dialog is shown.
 */
package com.telrirex.aii.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.telrirex.aii.R
import com.telrirex.aii.activity.PageWebViewActivity
import com.telrirex.aii.model.TakeOrderResultModel
import library.ApiConfig
import library.RefreshOrderEvent
import org.greenrobot.eventbus.EventBus

class AcceptOrderSuccessDialog(mContext: Context, val model: TakeOrderResultModel) : AlertDialog(mContext, R.style.CommonDialog) {
    companion object {
        fun onConfirmClicked(dialog: AcceptOrderSuccessDialog, view: View) {
            dialog.dismiss()
            EventBus.getDefault().post(RefreshOrderEvent())
            dialog.confirmListener?.invoke()
        }

        /**
         * Builds the page address by plain concatenation, so orderId 12 and operationId 3 give
         * h5Url2 followed by /order?orderId=12&operationId=3. This path neither posts a
         * RefreshOrderEvent nor calls the confirm listener.
         */
        fun onWorkNowClicked(dialog: AcceptOrderSuccessDialog, view: View) {
            dialog.dismiss()
            PageWebViewActivity.openPage(dialog.context, ApiConfig.ServerConfig.h5Url2 + "/order?orderId=" + dialog.model.orderId + "&operationId=" + dialog.model.operationId, dialog.context.getString(R.string.injury_title))
        }
    }

    /**
     * Null until setConfirmListener is called; only onConfirmClicked reads it.
     */
    private var confirmListener: (() -> Unit)? = null

    fun setConfirmListener(listener: () -> Unit): AcceptOrderSuccessDialog {
        this.confirmListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dlg_order_accept_success)
        setCancelable(false)

        // Each lookup uses !!, so the layout must define all five ids or onCreate throws.
        findViewById<TextView>(R.id.tv_content)!!.text = model.message
        findViewById<TextView>(R.id.tv_concat_injured_tip)!!.text = model.additionalTitle
        findViewById<TextView>(R.id.tv_concat_injured_content)!!.text = model.additionalContent
        findViewById<AppCompatTextView>(R.id.tv_know)!!.setOnClickListener { onConfirmClicked(this, it) }
        findViewById<AppCompatTextView>(R.id.tv_work_now)!!.setOnClickListener { onWorkNowClicked(this, it) }
    }
}
