/*
 * Shows a non-cancelable network-warning dialog whose text comes from a string resource. Each of
 * its two buttons dismisses the dialog and then runs its own optional callback. The callbacks are
 * stored in two nullable fields, filled by chained setters before show(). A button whose callback
 * was never set only dismisses.
 */
package com.telrirex.aii.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.telrirex.aii.R

class NetWarningDialog(mContext: Context) : AlertDialog(mContext, R.style.CommonDialog) {
    companion object {
        /**
         * Dismisses before invoking, so the callback runs with the dialog already closed.
         */
        fun onKnowClicked(dialog: NetWarningDialog, view: View) {
            dialog.dismiss()
            dialog.knowListener?.invoke()
        }

        fun onWorkNowClicked(dialog: NetWarningDialog, view: View) {
            dialog.dismiss()
            dialog.workNowListener?.invoke()
        }
    }

    private var workNowListener: (() -> Unit)? = null
    private var knowListener: (() -> Unit)? = null

    /**
     * Returns this so both setters can be chained; calling again replaces the stored callback.
     */
    fun setWorkNowListener(listener: () -> Unit): NetWarningDialog {
        this.workNowListener = listener
        return this
    }

    fun setKnowListener(listener: () -> Unit): NetWarningDialog {
        this.knowListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_net_warning)
        setCancelable(false)

        // The !! lookups require the layout to define all three ids.
        findViewById<TextView>(R.id.tv_content)!!.text = context.getString(R.string.text_net_warning)
        findViewById<AppCompatTextView>(R.id.tv_know)!!.setOnClickListener { onKnowClicked(this, it) }
        findViewById<AppCompatTextView>(R.id.tv_work_now)!!.setOnClickListener { onWorkNowClicked(this, it) }
    }
}
