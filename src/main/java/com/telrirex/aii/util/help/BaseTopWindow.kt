/*
 * A popup with one text field, built from the layout_vitify_personnel layout; callers go through
 * newBuilder, fill the text with setText and take the window from getWindow.
 */
package com.telrirex.aii.util.help

import android.content.Context
import android.widget.TextView
import com.telrirex.aii.R
import razerdp.basepopup.BasePopupWindow

/**
 * 基础对话框
 */
class BaseTopWindow(context: Context) : BasePopupWindow(context) {
    private lateinit var tv_content: TextView

    init {
        S(R.layout.layout_vitify_personnel)
        // Runs in init, so tv_content is bound before any Builder call writes to it.
        findViews()
        V(false)
        P(false)
    }

    private fun findViews() {
        tv_content = findViewById(R.id.tv_content)
    }

    class Builder(context: Context) {
        private val window = BaseTopWindow(context)

        fun getWindow(): BaseTopWindow {
            return window
        }

        fun setText(text: String): Builder {
            window.tv_content.text = text
            return this
        }
    }

    companion object {
        fun newBuilder(context: Context): Builder {
            return Builder(context)
        }
    }
}
