/*
 * Drives PersonalViewModel against a fresh Backend for each test and checks what its HTTP calls
 * leave behind. A successful login stores the token and profile in PreferenceUtils and
 * UserSession. A server error is shown as a toast with its message, and nothing is stored. A
 * refused token posts TokenInvalidEvent on the default EventBus once, even across two calls. Each
 * test observes the returned LiveData with observeForever and gives awaitMain the condition that
 * the callback has run.
 */
package com.telrirex.aii

import org.robolectric.RuntimeEnvironment
import com.telrirex.aii.viewmodel.PersonalViewModel
import library.PreferenceUtils
import library.StringCodec
import library.TokenInvalidEvent
import library.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {
    /**
     * Rebuilt before every test and stopped after it, so data edits such as rejectLogin never
     * carry into the next test.
     */
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun loginStoresTheSession() {
        var result: Boolean? = null
        PersonalViewModel().login("13800000001", "secret1").observeForever { result = it }
        awaitMain { result != null }
        assertEquals(true, result)
        val token = PreferenceUtils.get(app, "token", "")
        assertTrue(token.isNotEmpty())
        assertEquals(token, UserSession.UserProfile.token)
        val user = backend.server.data().getAsJsonArray("users")[0].asJsonObject
        assertEquals(user["name"].asString, UserSession.UserProfile.name)
        // The phone is kept encoded in preferences, and StringCodec.decode must give back the
        // server user's mobile.
        assertEquals(user["mobile"].asString, StringCodec.decode(PreferenceUtils.get(app, "phone", "")))
    }

    @Test
    fun serverErrorIsToastedWithItsMessage() {
        backend.server.data().getAsJsonArray("users")[0].asJsonObject.addProperty("rejectLogin", "账号或密码错误")
        val vm = PersonalViewModel()
        vm.login("13800000001", "wrong").observeForever { }
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertEquals("", PreferenceUtils.get(app, "token", ""))
    }

    @Test
    fun refusedTokenPostsTokenInvalidEventOnce() {
        // The server never issued this token, so every authenticated call made with it is refused.
        UserSession.UserProfile.token = "not-issued"
        val events = mutableListOf<TokenInvalidEvent>()
        val subscriber = object {
            @Subscribe
            fun on(e: TokenInvalidEvent) {
                events.add(e)
            }
        }
        EventBus.getDefault().register(subscriber)
        try {
            var done = 0
            val vm = PersonalViewModel()
            repeat(2) { vm.modifyPwd("1", "a", "b").observeForever { done++ } }
            awaitMain { done == 2 }
            // Two refused calls must still post only one event and show no toast.
            assertEquals(1, events.size)
            assertEquals(null, ShadowToast.getTextOfLatestToast())
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }
}
