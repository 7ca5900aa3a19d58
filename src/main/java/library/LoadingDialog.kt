/*
 * A spinner dialog that cannot be cancelled; its text is set each time it is shown.
 */
package library

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.telrirex.aii.R

/** The modal spinner shown while a request runs. */
class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialog) {

    init {
        setContentView(R.layout.dialog_loading)
        // Back presses and outside taps do not close it, so whoever shows it must dismiss it.
        setCancelable(false)
    }

    fun showMessage(message: String) {
        findViewById<TextView>(R.id.loading_text).text = message
        show()
    }
}
