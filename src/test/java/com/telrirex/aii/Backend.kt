package com.telrirex.aii

import android.os.Looper
import library.UserSession
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The stand-in backend for one test, with the app's server settings pointed at it. */
class Backend {
    val server: StubServer = StubServer(0).start()

    init {
        UserSession.ServerConfig.baseUrl = server.baseUrl()
        UserSession.ServerConfig.h5Url = server.baseUrl() + "h5/"
        UserSession.ServerConfig.audioUrl = server.baseUrl()
    }

    fun stop() = server.stop()
}

/** Runs the main looper until [done] holds (calls run on io threads and deliver on main). */
fun awaitMain(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
