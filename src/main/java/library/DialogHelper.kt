/*
 * A single shared holder for one app-wide dialog, so a re-login prompt never appears twice.
 * showReLoginDialog does nothing while a dialog is up or the activity is finishing, and dismiss
 * closes the dialog and forgets it.
 */
package library

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.telrirex.aii.R
import com.telrirex.aii.activity.SettingsActivity

/** The app-wide dialogs that must not stack: one at a time. */
class DialogHelper private constructor() {
    private var dialog: Dialog? = null

    /** The login has expired: the only button clears the session and opens login. */
    fun showReLoginDialog(activity: Activity, onDismiss: (DialogInterface) -> Unit) {
        // A dialog dismissed by its own button stays in the field but reads isShowing false, so it
        // does not block the next prompt.
        if (dialog?.isShowing == true || activity.isFinishing) return
        dialog = Dialog(activity, R.style.CommonDialog).apply {
            setContentView(R.layout.dialog_relogin)
            // Not cancelable, so back and outside taps leave it up; only the button closes it.
            setCancelable(false)
            setOnDismissListener { onDismiss(it) }
            findViewById<View>(R.id.tv_ok).setOnClickListener {
                dismiss()
                SettingsActivity.restartToLogin(activity)
            }
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        private val INSTANCE = DialogHelper()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
