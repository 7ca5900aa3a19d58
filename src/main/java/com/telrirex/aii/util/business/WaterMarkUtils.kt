/*
 * Draws a rotated, repeated text watermark over a screen: addUserWaterMark turns the user stored
 * in App.userInfo into a label and hands it to addWaterMark, which creates the view through
 * WaterMarkHelper, adds it to the given root and then sets its style. One instance is shared,
 * created lazily under a lock.
 */
package com.telrirex.aii.util.business

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.telrirex.aii.App
import com.telrirex.aii.R
import kotlin.LazyThreadSafetyMode
import library.StatusBarHelper
import library.WaterMarkHelper
import me.aurelion.x.ui.view.watermark.WaterMarkView

class WaterMarkUtils private constructor() {

    companion object {
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WaterMarkUtils()
        }

        fun getInstance(): WaterMarkUtils {
            return instanceLazy
        }
    }

    fun addUserWaterMark(activity: Activity, rootview: ViewGroup): WaterMarkView? {
        // Returns null and adds nothing when there is no user or the user's name is empty.
        if (App.userInfo != null && !TextUtils.isEmpty(App.userInfo!!.name)) {
            val sb = StringBuilder()
            sb.append(App.userInfo!!.name)
            // Appends the last four characters of the mobile with no separator, so name Li and
            // mobile 13800001234 give Li1234; a mobile shorter than four characters gives a
            // negative start index and substring throws.
            if (!TextUtils.isEmpty(App.userInfo!!.mobile)) {
                sb.append(
                    App.userInfo!!.mobile.substring(
                        App.userInfo!!.mobile.length - 4,
                        App.userInfo!!.mobile.length
                    )
                )
            }

            return addWaterMark(activity, rootview, sb.toString())
        }
        return null
    }

    fun addWaterMark(activity: Activity, rootview: ViewGroup, txt: String): WaterMarkView {
        val waterMark = WaterMarkHelper.create(activity)
        rootview.addView(waterMark)
        WaterMarkHelper
            .setColor(ContextCompat.getColor(activity, R.color.cl_999999))    // 字体颜色
            .setText(txt)  // 水印字符
            .setXSpace(StatusBarHelper.dp2px(80f))
            .setYSpace(StatusBarHelper.dp2px(150f))
            .setRotate(-15)                                     // 旋转角度
            .setTextSize(StatusBarHelper.dp2px(16f))
        return waterMark
    }
}
