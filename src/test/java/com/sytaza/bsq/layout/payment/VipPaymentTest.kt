/*
 * Covers VIP purchase: an Alipay order checked while unpaid and then cancelled, and a WeChat Pay
 * order that fails to open the app yet makes the user VIP once the test marks it paid. vipPage
 * signs in and opens the VIP page from the mine tab, waiting for both plans. Order state is read
 * on the server, where these tests treat 1 as paid and 2 as cancelled.
 */
package com.sytaza.bsq.layout.payment

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import com.sytaza.bsq.context.User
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
class VipPaymentTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    private fun vipPage() {
        host.signIn()
        host.launch(compose)
        compose.onNodeWithText("我的").performClick()
        host.tapWhenShown(compose, "开通")
        host.waitUntil(compose) { compose.shown("月度会员") && compose.shown("年度会员") }
    }

    @Test
    fun anAlipayOrderIsCheckedWhileUnpaidThenCancelled() {
        vipPage()
        compose.onNodeWithText("年度会员").performClick()
        compose.onNodeWithText("支付宝").performClick()
        compose.onNodeWithText("立即购买").performClick()
        host.waitUntil(compose) { compose.shown("已完成支付") }
        val order = host.server.orders.values.single()
        assertEquals("vip_year", order.req["productNo"].asString)
        assertEquals("alipay", order.req["paymentType"].asString)
        compose.onNodeWithText("已完成支付").performClick()
        // Checking an unpaid order only shows that it is still processing.
        host.waitUntil(compose) { ShadowToast.showedToast("订单处理中，请稍后再试") }
        compose.onNodeWithText("取消支付").performClick()
        // Cancelling moves the server's order to state 2.
        host.waitUntil(compose) { order.state == 2 }
        assertTrue(ShadowToast.showedToast("订单已取消"))
    }

    @Test
    fun aPaidOrderMakesTheUserVip() {
        vipPage()
        compose.onNodeWithText("月度会员").performClick()
        // No method is tapped, and the order arrives as wxpay, so that is the page's selection.
        compose.onNodeWithText("立即购买").performClick()
        // WeChat Pay: the app isn't installed, so the payment can't start
        host.waitUntil(compose) { ShadowToast.showedToast("支付失败:唤起微信失败") }
        // The order exists even though the payment could not start.
        assertEquals("wxpay", host.server.orders.values.single().req["paymentType"].asString)
        // billing answers unpaid; here the test marks the order paid
        host.server.orders.values.single().let { it.state = 1; host.server.fulfil(it) }
        compose.onNodeWithText("已完成支付").performClick()
        host.waitUntil(compose) { ShadowToast.showedToast("支付成功") }
        host.waitUntil(compose) { !compose.shown("已完成支付") }
        // The VIP right is waited on, not read once, as it follows the success toast.
        host.waitUntil(compose) { GlobalContext.get().get<User.PaymentRightsModel>().isEffectVip }
    }
}
