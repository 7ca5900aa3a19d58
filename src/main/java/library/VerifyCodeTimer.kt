package library

import android.os.CountDownTimer
import android.widget.TextView
import com.telrirex.aii.R

/** Counts down on the "get code" button: disabled with the seconds left, then "get code" again. */
class VerifyCodeTimer(private val button: TextView, millis: Long) : CountDownTimer(millis, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        button.isEnabled = false
        button.text = button.context.getString(R.string.verify_code_countdown, (millisUntilFinished / 1000).toInt())
    }

    override fun onFinish() {
        button.text = button.context.getString(R.string.get_code)
        button.isEnabled = true
    }
}
