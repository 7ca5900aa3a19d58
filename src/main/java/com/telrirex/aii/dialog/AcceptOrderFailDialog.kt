/*
 * Shows a non-cancelable dialog with a caller-supplied failure message and one confirm button.
 * Pressing the button dismisses the dialog, posts a RefreshOrderEvent on the default EventBus, and
 * then runs the optional confirm listener.
 */
package com.telrirex.aii.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.telrirex.aii.R
import library.RefreshOrderEvent
import org.greenrobot.eventbus.EventBus

class AcceptOrderFailDialog(mContext: Context, private val message: String) : AlertDialog(mContext, R.style.CommonDialog) {
    companion object {
        /**
         * The order is fixed: dismiss first, then broadcast the refresh, then run the listener.
         * The listener step is skipped when none was set.
         */
        fun onConfirmClicked(dialog: AcceptOrderFailDialog, view: View) {
            dialog.dismiss()
            EventBus.getDefault().post(RefreshOrderEvent())
            dialog.confirmListener?.invoke()
        }
    }

    private var confirmListener: (() -> Unit)? = null

    /**
     * Returns the same dialog so the call can be chained before show(). A later call replaces the
     * earlier listener.
     */
    fun setConfirmListener(listener: () -> Unit): AcceptOrderFailDialog {
        this.confirmListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dlg_order_accept_fail)
        setCancelable(false)

        // The !! makes onCreate throw if the layout lacks either view id.
        findViewById<TextView>(R.id.tv_content)!!.text = this.message
        findViewById<AppCompatTextView>(R.id.tv_know)!!.setOnClickListener { onConfirmClicked(this, it) }
    }
}
