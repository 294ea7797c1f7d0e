package com.sytaza.bsq.ui.sheet

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.context.App
import java.io.File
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
class TimbreSheetTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun waitFor(done: () -> Boolean) = compose.waitUntil(10_000) { host.idle(); done() }
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Home, with the voice sheet of [timbre] open. */
    private fun sheet(timbre: String): ActivityScenario<*> {
        host.signIn()
        val main = host.launch(compose)
        waitFor { shown("下次再说") }
        compose.onNodeWithText("下次再说").performClick()
        waitFor { shown(timbre) }
        compose.onAllNodesWithText(timbre)[0].performClick()
        waitFor { shown("按住开始录音") }
        return main
    }

    @Test
    fun withoutFreeTimeTheFreeTimeSheetOpensAndAnAdEarnsTheTimeThatConvertsTheText() {
        val main = sheet("小宇")
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("按住开始录音"))).onLast().performClick()
        compose.onNode(hasSetTextAction()).performTextInput("你好")
        compose.onAllNodesWithText("变声").onLast().performClick()
        waitFor { shown("看视频领免费时长") }
        compose.onNodeWithText("看视频领时长").performClick()
        host.runForResult(main)
        val rights = GlobalContext.get().get<App.FreeRightsModel>()
        waitFor { rights.isEffected }
        assertEquals(1, rights.completedCount.value)
        compose.onNodeWithText("关闭").performClick()
        compose.onAllNodesWithText("变声").onLast().performClick()
        waitFor { shown("00:00") || shown("00:01") }
        host.screenshot(compose, File("target/screens/voice-text.png"))
    }
}
