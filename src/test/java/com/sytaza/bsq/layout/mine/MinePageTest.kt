/*
 * Checks the counts on the mine tab and the two lists they open, for an account granted one timbre
 * during sign-in.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MinePageTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    @Test
    fun theCountsOpenTheUnlockedAndTheEmptyFavouriteTimbres() {
        // Granting laoban on the server account makes the unlocked count read one while favourites
        // stay at zero.
        host.signIn { id -> host.server.accounts[id]!!.granted.add("laoban") }
        host.launch(compose)
        compose.onNodeWithText("我的").performClick()
        host.waitUntil(compose) { compose.shown("已开通1个") && compose.shown("已收藏0个") }
        compose.onNodeWithText("我的音色包").performClick()
        // The granted timbre appears under the personal section.
        host.waitUntil(compose) { compose.shown("个人音色") && compose.shown("老板") }
        Espresso.pressBack()
        host.tapWhenShown(compose, "我的收藏")
        host.waitUntil(compose) { compose.shown("暂无数据") }
    }
}
