/*
 * Fills three fields from UserSession.ServerConfig. save writes back each field that isn't blank
 * after trimming, exactly as typed, then closes the screen.
 */
package com.telrirex.aii.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText

import com.telrirex.aii.R
import com.telrirex.aii.widget.titlebar.TitleBar
import com.google.android.material.button.MaterialButton

import library.UserSession

/**
 * Developer screen: the API, H5 and recording addresses. Requests read them on every call, so a
 * saved address applies to the next request.
 */
class ConfigBaseUrlActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_base_url)
        findViewById<TitleBar>(R.id.mTitleBar).setTitleRes(R.string.config_base_url_title)

        // The fields start from the current values, so saving without edits writes the same values
        // back.
        findViewById<AppCompatEditText>(R.id.et_base_url).setText(UserSession.ServerConfig.baseUrl)
        findViewById<AppCompatEditText>(R.id.et_h5_url).setText(UserSession.ServerConfig.h5Url)
        findViewById<AppCompatEditText>(R.id.et_audio_url).setText(UserSession.ServerConfig.audioUrl)
        findViewById<MaterialButton>(R.id.bt_save).setOnClickListener { save() }
    }

    /** Empty fields keep the stored address. */
    private fun save() {
        val baseUrl = findViewById<AppCompatEditText>(R.id.et_base_url).text.toString().trim()
        val h5Url = findViewById<AppCompatEditText>(R.id.et_h5_url).text.toString().trim()
        val audioUrl = findViewById<AppCompatEditText>(R.id.et_audio_url).text.toString().trim()
        // Example: clearing only the H5 field and saving leaves h5Url as it was, while the other
        // two take the typed text.
        if (baseUrl.isNotEmpty()) UserSession.ServerConfig.baseUrl = baseUrl
        if (h5Url.isNotEmpty()) UserSession.ServerConfig.h5Url = h5Url
        if (audioUrl.isNotEmpty()) UserSession.ServerConfig.audioUrl = audioUrl
        // finish runs on every save, even when all three fields were empty and nothing changed.
        finish()
    }
}
