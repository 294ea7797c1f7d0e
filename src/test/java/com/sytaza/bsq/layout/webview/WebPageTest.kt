/*
 * Checks where links on the mine and settings pages lead: the video guide starts MediaActivity
 * with the server's guide URL, while the user agreement and the invite banner load web pages.
 * webView searches the window views directly for the WebView, since it lies outside the Compose
 * semantics tree the other lookups use.
 */
package com.sytaza.bsq.layout.webview

import android.webkit.WebView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import com.sytaza.bsq.media.MediaActivity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebPageTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    private fun webView(): WebView? {
        // Depth first: a view that is a WebView wins, otherwise the first found among a group's
        // children in order.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val wm = WindowManagerGlobal.getInstance()
        // Returns the first WebView under any root view, or null while none is attached.
        return wm.viewRootNames.firstNotNullOfOrNull { find(wm.getRootView(it)) }
    }

    @Test
    fun agreementsOpenInTheWebPageAndTheGuideInMediaActivity() {
        host.signIn()
        host.launch(compose)
        compose.onNodeWithText("我的").performClick()
        host.tapWhenShown(compose, "视频教程")
        val media = shadowOf(host.app).nextStartedActivity
        assertEquals(MediaActivity::class.java.name, media.component!!.className)
        assertEquals("${host.server.base}static/guide.wav", media.getStringExtra("url"))
        compose.onNodeWithText("设置").performClick()
        host.tapWhenShown(compose, "用户协议")
        host.waitUntil(compose) { webView() != null }
        assertEquals("https://voice.example/service_agreement.html", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun theInviteBannerOpensTheInvitePage() {
        host.signIn()
        host.launch(compose)
        val nodes = compose.onAllNodes(hasClickAction())
        // The banner is the clickable node 150 pixels high; the wait covers its loading.
        host.waitUntil(compose) { nodes.fetchSemanticsNodes().any { it.size.height == 150 } }
        // After three swipes left, the banner shown is the one expected to open the invite page.
        repeat(3) {
            // The index is looked up afresh before each swipe rather than kept.
            nodes[nodes.fetchSemanticsNodes().indexOfFirst { it.size.height == 150 }].performTouchInput { swipeLeft() }
            host.settle(compose)
        }
        nodes[nodes.fetchSemanticsNodes().indexOfFirst { it.size.height == 150 }].performClick()
        host.waitUntil(compose) { webView() != null }
        assertEquals("https://h5.app.example/bsq/#invite", shadowOf(webView()).lastLoadedUrl)
    }
}
