/*
 * Tests exchanging gold for cash, and the exchange histories, by reaching them through the home
 * page's banners and checking the test server's account. openBanner first signs in with a gold
 * balance set on the server. It then dismisses the home's first dialog, swipes the banner pager
 * the given number of times and taps the banner it lands on. The tests then check the server
 * account's gold, cash and records, or the lists on screen.
 */
package com.sytaza.bsq.layout.cash

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import com.sytaza.bsq.api.CashExchangeApi
import com.sytaza.bsq.api.OrderExchangeCashReq
import java.math.BigDecimal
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExchangeTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    /**
     * Found by height alone: the clickable node exactly 150 tall. waitUntil runs the looper until
     * the home has composed it, and the node list is then fetched again.
     */
    private fun banner(): SemanticsNodeInteraction {
        val nodes = compose.onAllNodes(hasClickAction())
        host.waitUntil(compose) { nodes.fetchSemanticsNodes().any { it.size.height == 150 } }
        return nodes[nodes.fetchSemanticsNodes().indexOfFirst { it.size.height == 150 }]
    }

    /** Home, then the [page]th banner (1 exchange, 2 its history). */
    private fun openBanner(gold: Long, page: Int): String {
        // The gold is set on the server during the earlier session, so the restarted app reads
        // this balance from the server's answers.
        val id = host.signIn { id -> host.server.accounts[id]!!.gold = BigDecimal(gold) }
        host.launch(compose)
        host.tapWhenShown(compose, "下次再说")
        // The banner is looked for only once the dialog has left the screen.
        host.waitUntil(compose) { !compose.shown("下次再说") }
        // Each swipe moves the pager one page, and settle lets it land before the next lookup;
        // with page 0 the first banner is tapped.
        repeat(page) { banner().performTouchInput { swipeLeft() }; host.settle(compose) }
        banner().performClick()
        return id
    }

    @Test
    fun goldIsExchangedForCash() {
        val id = openBanner(50000, 1)
        host.tapWhenShown(compose, "兑换")
        host.waitUntil(compose) { !compose.shown("我的金币") }
        val account = host.server.accounts[id]!!
        // All 50,000 gold is gone and 5 cash has arrived, a rate of 10,000 gold to 1, and a single
        // gold record is kept.
        assertEquals(0, account.gold.signum())
        assertEquals(BigDecimal(5), account.cash)
        assertEquals(1, account.goldRecords.size)
    }

    @Test
    fun tooLittleGoldIsRefusedWithThePagesMessage() {
        val id = openBanner(5000, 1)
        // The control showing this refusal is tapped; at 5,000 gold the account's gold must stay
        // unchanged and the page must stay open.
        host.tapWhenShown(compose, "金币不足，满10000金币可兑换")
        host.settle(compose)
        assertTrue(compose.shown("我的金币"))
        assertEquals(BigDecimal(5000), host.server.accounts[id]!!.gold)
    }

    @Test
    fun bothHistoriesPageThroughMoreThanTenRecords() {
        // With page 0, the first banner is tapped; the exchanges below go through the API rather
        // than the page.
        openBanner(120000, 0)
        // twelve exchanges through the app's own client
        repeat(12) {
            // Each request trades 10,000 gold for 1 cash, so twelve of them use up the 120,000 and
            // leave twelve records in each history.
            runBlocking { CashExchangeApi(GlobalContext.get().get()).submit(OrderExchangeCashReq(BigDecimal.ONE, BigDecimal(10000))) }
        }
        // Back on the home tab, two swipes reach the history banner.
        compose.onNodeWithText("首页").performClick()
        repeat(2) { banner().performTouchInput { swipeLeft() }; host.settle(compose) }
        banner().performClick()
        // the first tab is the wallet's; both lists are composed beside the pager
        host.waitUntil(compose) { compose.shown("现金记录") && compose.shown("+1 元") && compose.shown("-10,000 金币") }
        val scrollers = compose.onAllNodes(hasScrollToIndexAction())
        // Index 0 is taken as the wallet's list, and 1 and 2 as the two histories.
        assertEquals(3, scrollers.fetchSemanticsNodes().size)
        // the twelfth record comes with the second page, once the first is scrolled through
        for (list in listOf(scrollers[1], scrollers[2])) {
            // Index 9 is the last record of a first page of ten. Scrolling to it should load the
            // second page, and index 11, the twelfth record, is only reachable once that page has
            // arrived. runCatching therefore retries the scroll until it succeeds.
            list.performScrollToIndex(9)
            host.waitUntil(compose) { runCatching { list.performScrollToIndex(11) }.isSuccess }
        }
    }
}
