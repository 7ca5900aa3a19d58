/*
 * Launch screen that decides where the app goes first. A second instance started into an existing
 * task finishes at once. Otherwise, if the stored isProtocolAgreed flag is "1", deferred app
 * initialisation runs off the main thread and its completion triggers navigateNext. If the flag is
 * not "1", the protocol dialog is shown and its dismissal triggers navigateNext. navigateNext
 * chooses login or main by whether a token is stored, then finishes this activity.
 */
package com.telrirex.aii.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.telrirex.aii.App
import com.telrirex.aii.dialog.ProtocolDialog
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import library.PreferenceUtils

class SplashActivity : AppCompatActivity() {

    private val handler = Handler()

    companion object {
        @SuppressLint("CheckResult")
        private fun initAppInBackground(emitter: ObservableEmitter<Any>) {
            App.instance.initDelay()
            emitter.onNext(Any())
            emitter.onComplete()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // isTaskRoot is false when this activity was started on top of an existing task, and in
        // that case it simply closes.
        if (!isTaskRoot) {
            finish()
            return
        }

        ImmersionBar.with(this).transparentStatusBar().init()

        // A missing flag reads as "0", so a first launch shows the dialog. initDelay is not
        // started from that branch.
        if ("1" == PreferenceUtils.get(this, "isProtocolAgreed", "0")) {
            // initDelay runs on the scheduler from Schedulers.io(), and the result is delivered on
            // AndroidSchedulers.mainThread().
            Observable.create { emitter: ObservableEmitter<Any> ->
                initAppInBackground(
                    emitter
                )
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { result: Any -> onInitFinished(result) }
        } else {
            showProtocolDialog()
        }
    }

    private fun onInitFinished(result: Any) {
        navigateNext()
    }

    @SuppressLint("CheckResult")
    fun showProtocolDialog() {
        val dialog = ProtocolDialog(this)
        dialog.setOnDismissListener { di: DialogInterface -> onProtocolDismissed(di) }
        dialog.show()
    }

    private fun onProtocolDismissed(di: DialogInterface) {
        // Dismissal navigates however the dialog was closed; this listener does not check for
        // agreement.
        navigateNext()
    }

    fun navigateNext() {
        val token = PreferenceUtils.get(this, "token", "")
        // An absent token reads as empty and sends the user to login.
        if (token.isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // Finishing keeps the splash screen out of the back stack.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
