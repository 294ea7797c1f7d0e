/*
 * Tests the home page of a signed-in user. It covers the banner pager, the timbre lists filtered
 * by classify, the offers on locked timbres and the header's reward ad. home() signs in, launches
 * to MainActivity, dismisses the first dialog and waits until a timbre is listed. banner() finds
 * the pager's current page by its height. Ad screens are run through host.runForResult, so that
 * their result reaches MainActivity in the way the system would hand it back.
 */
package com.sytaza.bsq.layout.home

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.espresso.Espresso
import androidx.test.core.app.ActivityScenario
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import com.sytaza.bsq.context.App
import org.koin.core.context.GlobalContext
import com.sytaza.bsq.media.MediaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomePageTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    private fun home(): ActivityScenario<*> {
        host.signIn()
        val main = host.launch(compose)
        host.tapWhenShown(compose, "下次再说")
        // 小宇 on screen shows that the timbre list has loaded, not only that the dialog has gone.
        host.waitUntil(compose) { !compose.shown("下次再说") && compose.shown("小宇") }
        return main
    }

    /** The banner pager's page: the 150dp tall image that can be tapped. */
    private fun banner(): SemanticsNodeInteraction {
        val nodes = compose.onAllNodes(hasClickAction())
        host.waitUntil(compose) { nodes.fetchSemanticsNodes().any { it.size.height == 150 } }
        return nodes[nodes.fetchSemanticsNodes().indexOfFirst { it.size.height == 150 }]
    }

    @Test
    fun bannersOpenTheGuideVideoAndAppRoutes() {
        home()
        banner().performClick()
        // The shadow records the MediaActivity start instead of launching it, so its extras can be
        // read here.
        val media = shadowOf(host.app).nextStartedActivity
        assertEquals(MediaActivity::class.java.name, media.component!!.className)
        assertEquals("使用指南", media.getStringExtra("title"))
        // The expected url joins server.base and static/guide.wav directly, so it holds only while
        // base ends with a slash.
        assertEquals("${host.server.base}static/guide.wav", media.getStringExtra("url"))
        banner().performTouchInput { swipeLeft() }
        host.settle(compose)
        // After one swipe, the second banner's route is checked by the 我的金币 text it brings up.
        banner().performClick()
        host.waitUntil(compose) { compose.shown("我的金币") }
    }

    @Test
    fun timbresAreBrowsedByClassify() {
        home()
        host.waitUntil(compose) { compose.shown("小美") }
        host.tapWhenShown(compose, "女声")
        host.waitUntil(compose) { compose.shown("萝莉") && compose.shown("女王") }
        // The 女声 filter must also leave out timbres of other classifies, such as 大叔.
        assertTrue(!compose.shown("大叔"))
    }

    @Test
    fun lockedTimbresOfferVipOrPurchase() {
        home()
        host.tapWhenShown(compose, "女声")
        host.tapWhenShown(compose, "萝莉")
        host.tapWhenShown(compose, "VIP会员解锁")
        host.waitUntil(compose) { compose.shown("选择套餐") }
        // pressBack leaves the VIP offer's screen, so that the second timbre's purchase offer can
        // be tried.
        Espresso.pressBack()
        host.tapWhenShown(compose, "女王")
        host.tapWhenShown(compose, "￥18.0 永久解锁")
        // The price on the offer and the price on the purchase button must be the same ￥18.0.
        host.waitUntil(compose) { compose.shown("同意协议并立即购买 ￥18.0") }
    }

    @Test
    fun aRewardAdGivesThreeTriesOfAPaidTimbre() {
        val main = home()
        host.tapWhenShown(compose, "女声")
        host.tapWhenShown(compose, "女王")
        host.tapWhenShown(compose, "免费试用")
        // The free trial starts an ad activity; runForResult runs it until it finishes and hands
        // its result to MainActivity.
        host.runForResult(main)
        host.waitUntil(compose) { compose.shown("按住开始录音") }
        // That result must grant three free uses, stored under the timbre's code nvwang.
        assertEquals(3, GlobalContext.get().get<App.FreeRightsModel>().freeUnlockCountMap["nvwang"])
    }

    @Test
    fun theHeadersAdEarnsFreeTimeAndTellsWhatTheNextAdsGive() {
        val main = home()
        // the countdown in the header, left of the float's icon, opens the same ad as its tooltip
        val header = compose.onAllNodes(hasClickAction())
        val nodes = header.fetchSemanticsNodes()
        // These are the same header nodes the float test uses, but minBy takes the leftmost of
        // them, which is the countdown.
        header[nodes.indices.filter { nodes[it].boundsInRoot.top < 60 }.minBy { nodes[it].boundsInRoot.left }].performClick()
        host.runForResult(main)
        // One ad has been watched, so the tooltip points ahead to the third ad; its 30分钟 matches
        // the thirty extra minutes FreeRightsModel grants at three ads.
        host.waitUntil(compose) { compose.shown("再看2个视频得") }
        assertTrue(compose.shown("30分钟"))
        val rights = GlobalContext.get().get<App.FreeRightsModel>()
        assertTrue(rights.isEffected)
        // A new install that has watched this one ad must count exactly 1.
        assertEquals(1, rights.completedCount.value)
    }
}
