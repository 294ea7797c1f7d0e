/*
 * Checks the first start of a signed-out install, from the launcher through to MainActivity, as
 * AppHost plays it. The privacy dialog and its 同意 button must be on screen, and the text 变声工厂 must
 * appear exactly once.
 */
package com.sytaza.bsq

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun signedOutStartShowsLoginWithThePrivacyDialog() {
        host.launch(compose)
        compose.onNodeWithText("服务协议和隐私政策").assertIsDisplayed()
        compose.onNodeWithText("同意").assertIsDisplayed()
        compose.onAllNodesWithText("变声工厂").assertCountEquals(1)
    }
}
