/*
 * Shows a single switch for UserSession.ServerConfig.openHotFixDev. The icon shows the flag's
 * value when the screen opens. A tap flips the flag and closes the screen, so the new state
 * appears the next time it is opened.
 */
package com.telrirex.aii.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.telrirex.aii.R

import library.UserSession

class HotFixConfigActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotfix_config)

        // The icon is set only here and is not redrawn after a toggle, because the activity
        // finishes instead.
        findViewById<AppCompatImageView>(R.id.iv_switch)
            .setImageResource(
                if (UserSession.ServerConfig.openHotFixDev)
                    R.mipmap.ic_switch_on else R.mipmap.ic_switch_off
            )

        findViewById<AppCompatImageView>(R.id.iv_switch).setOnClickListener { onSwitchClicked(it) }
    }

    private fun onSwitchClicked(view: View) {
        UserSession.ServerConfig.openHotFixDev = !UserSession.ServerConfig.openHotFixDev
        finish()
    }
}
