/*
 * Calls UserPowerApi.vip against the test server and reads the session from the Koin-held
 * User.AuthorizationModel. It covers an expired access token, a call made without any token, and
 * an answer to a blocked account. Only the host rule is used, since no screen is shown.
 */
package com.sytaza.bsq.api

import com.sytaza.bsq.AppHost
import com.sytaza.bsq.context.User
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val host = AppHost()

    /**
     * A getter, not a stored value: Koin starts only in the rule's before() and again in signIn's
     * restart, so the container is looked up on each use.
     */
    private val koin get() = GlobalContext.get()

    @Test
    fun anExpiredTokenIsRefreshedOnceAndTheCallRetried() {
        val logged = mutableListOf<String>()
        // Messages logged under this java.util.logging logger are collected, so that the test can
        // check afterwards that no token appears in them.
        val okhttp = Logger.getLogger("okhttp3.OkHttpClient")
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        okhttp.addHandler(handler)
        host.signIn()
        val auth = koin.get<User.AuthorizationModel>()
        val before = auth.token.value!!.accessToken
        host.server.expireAccessTokens()
        // The first attempt meets the expired token. The VIP status of true can only come from a
        // call made with a refreshed token.
        val vip = runBlocking { UserPowerApi(koin.get()).vip() }
        // The handler is taken off as soon as the call returns, so later logging is not collected.
        okhttp.removeHandler(handler)
        assertEquals(true, vip.getOrNull()?.status)
        val now = auth.token.value!!
        assertNotEquals(before, now.accessToken)
        // the tokens in the answers stay out of the log
        assertTrue(logged.none { it.contains("${now.accessToken}") || it.contains("${now.refreshToken}") })
    }

    @Test
    fun withNoTokenAProtectedCallEndsAtIts401() {
        val vip = runBlocking { UserPowerApi(koin.get()).vip() }
        // No signIn ran, so the call carries no token, and the Result's exception message must
        // equal this text exactly.
        assertEquals("Request failed with status code: 401", vip.exceptionOrNull()?.message)
    }

    @Test
    fun aForbiddenAnswerSignsOut() {
        val id = host.signIn()
        // Blocking the account on the server changes its answers to this user's next call.
        host.server.accounts[id]!!.blocked = true
        runBlocking { UserPowerApi(koin.get()).vip() }
        // The call's own result is ignored; only the cleared token shows that the session ended.
        assertNull(koin.get<User.AuthorizationModel>().token.value)
    }
}
