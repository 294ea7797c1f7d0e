package com.sytaza.bsq.api

import com.sytaza.bsq.AppHost
import com.sytaza.bsq.context.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val host = AppHost()

    private val koin get() = GlobalContext.get()

    @Test
    fun anExpiredTokenIsRefreshedOnceAndTheCallRetried() {
        host.signIn()
        val auth = koin.get<User.AuthorizationModel>()
        val before = auth.token.value!!.accessToken
        host.server.expireAccessTokens()
        val vip = runBlocking { UserPowerApi(koin.get()).vip() }
        assertEquals(true, vip.getOrNull()?.status)
        assertNotEquals(before, auth.token.value!!.accessToken)
    }

    @Test
    fun aForbiddenAnswerSignsOut() {
        val id = host.signIn()
        host.server.accounts[id]!!.blocked = true
        runBlocking { UserPowerApi(koin.get()).vip() }
        assertNull(koin.get<User.AuthorizationModel>().token.value)
    }
}
