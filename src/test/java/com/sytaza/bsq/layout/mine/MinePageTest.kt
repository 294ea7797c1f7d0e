package com.sytaza.bsq.layout.mine

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.sytaza.bsq.AppHost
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

    private fun waitFor(done: () -> Boolean) = compose.waitUntil(10_000) { host.idle(); done() }
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theCountsOpenTheUnlockedAndTheEmptyFavouriteTimbres() {
        host.signIn { id -> host.server.accounts[id]!!.granted.add("laoban") }
        host.launch(compose)
        compose.onNodeWithText("我的").performClick()
        waitFor { shown("已开通1个") && shown("已收藏0个") }
        compose.onNodeWithText("我的音色包").performClick()
        waitFor { shown("个人音色") && shown("老板") }
        Espresso.pressBack()
        waitFor { shown("我的收藏") }
        compose.onNodeWithText("我的收藏").performClick()
        waitFor { shown("暂无数据") }
    }
}
