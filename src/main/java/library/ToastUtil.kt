package library

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/** Toasts on the application context, from any thread; empty text is ignored. */
object ToastUtil {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        main.post { Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun showText(text: String?) = show(text)

    @JvmStatic
    fun showRes(@StringRes res: Int) = show(AppContextHolder.context.getString(res))
}
