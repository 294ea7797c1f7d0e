package com.sytaza.bsq.layout.login

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.sytaza.bsq.AppHost
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneLoginTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun newUserSignsInWithACodeAndIsAskedForAProfile() {
        host.launch(compose)
        compose.onNodeWithText("同意").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13800138000")
        compose.onNodeWithText("获取验证码").performClick()
        compose.waitUntil(10_000) { host.server.captchas["13800138000"] != null }
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(host.server.captchas["13800138000"]!!)
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("登录即表示同意", substring = true)))[2].performClick()
        compose.onNodeWithText("登陆").performClick()
        compose.waitUntil(10_000) { host.idle(); compose.onAllNodesWithText("保存并进入首页").fetchSemanticsNodes().isNotEmpty() }
        host.screenshot(compose, File("target/screens/login-profile.png"))
        compose.onNodeWithText("跳过").performClick()
        compose.waitUntil(10_000) { host.idle(); compose.onAllNodesWithText("小宇").fetchSemanticsNodes().isNotEmpty() }
        host.screenshot(compose, File("target/screens/home.png"))
    }
}
