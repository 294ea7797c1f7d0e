/*
 * Buys one timbre and checks the order the server received and the right granted once paid. The
 * order stays unpaid until the test sets it paid and fulfils it; only then does tapping the
 * payment-done button show success and close the page.
 */
package com.sytaza.bsq.layout.payment

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import com.sytaza.bsq.context.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PurchasePageTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    @Test
    fun aTimbreIsBoughtAndGrantedOncePaid() {
        host.signIn()
        host.launch(compose)
        // The start dialog is dismissed before the timbre list is used.
        host.tapWhenShown(compose, "下次再说")
        host.tapWhenShown(compose, "女声")
        host.tapWhenShown(compose, "女王")
        host.tapWhenShown(compose, "￥18.0 永久解锁")
        // The buy button must carry the price shown on the unlock button.
        host.waitUntil(compose) { compose.shown("同意协议并立即购买 ￥18.0") }
        compose.onNodeWithText("支付宝").performClick()
        compose.onNodeWithText("同意协议并立即购买 ￥18.0").performClick()
        host.waitUntil(compose) { compose.shown("已完成支付") }
        val order = host.server.orders.values.single()
        assertEquals("timbre", order.req["productType"].asString)
        assertEquals("nvwang", order.req["productNo"].asString)
        // billing answers unpaid; here the test marks the order paid
        order.state = 1
        // State 1 counts as paid here; fulfil is then run on the server's order.
        host.server.fulfil(order)
        compose.onNodeWithText("已完成支付").performClick()
        host.waitUntil(compose) { ShadowToast.showedToast("支付成功") }
        // granted, the page leaves
        host.waitUntil(compose) { !compose.shown("同意协议并立即购买 ￥18.0") }
        // The timbre bought, nvwang, is now in effect for the user.
        assertTrue(runBlocking { GlobalContext.get().get<User.PaymentRightsModel>().isEffected("nvwang") })
    }
}
