/*
 * Process-wide setup. onCreate publishes the instance and context, tracks activities through
 * ActivityStack, opens the LitePal database and fills any empty server address with DEFAULT_HOST.
 * initDelay later switches on the location SDK's privacy consent. The companion keeps the
 * signed-in user in memory and answers whether the app is in the foreground.
 */
package com.telrirex.aii

import android.app.Application
import com.amap.api.location.AMapLocationClient
import com.telrirex.aii.model.UserInfoModel
import library.ActivityStack
import library.AppContextHolder
import library.UserSession
import org.litepal.LitePal
import java.util.concurrent.atomic.AtomicBoolean

class App : Application() {

    private val initialized = AtomicBoolean(false)

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppContextHolder.context = this
        registerActivityLifecycleCallbacks(ActivityStack.getInstance())
        LitePal.initialize(this)
        UserSession.ServerConfig.apply {
            // Only empty settings are filled, so addresses saved in ConfigBaseUrlActivity survive
            // a restart. h5Url gets the h5/ path under the same host.
            if (baseUrl.isEmpty()) baseUrl = DEFAULT_HOST
            if (h5Url.isEmpty()) h5Url = DEFAULT_HOST + "h5/"
            if (audioUrl.isEmpty()) audioUrl = DEFAULT_HOST
        }
    }

    /** What may start only after the user agreed to the privacy policy; runs once, from any thread. */
    fun initDelay() {
        // compareAndSet lets exactly one caller through even when two threads race, and every
        // later call returns at once.
        if (!initialized.compareAndSet(false, true)) return
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
    }

    companion object {
        /** The backend the app talks to until the server settings say otherwise: a server on this machine. */
        const val DEFAULT_HOST = "http://127.0.0.1:8089/"

        @JvmStatic
        lateinit var instance: App

        @JvmStatic
        var userInfo: UserInfoModel? = null

        @JvmStatic
        fun saveUserInfo(info: UserInfoModel) {
            // The user is kept in this field only, and nothing here writes it to storage.
            userInfo = info
        }

        @JvmStatic
        fun isForeground() = ActivityStack.getInstance().isForeground
    }
}
