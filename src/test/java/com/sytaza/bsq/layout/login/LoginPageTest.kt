/*
 * Drives the login screen end to end against the host's server and checks what the server and the
 * app's models end up holding. requestCode and signIn fill the form by position: the first text
 * field takes the phone and the second the code. startAndAgree covers the consent tap and waits
 * for the device ids the launch model reads. roiEvents reduces the server's recorded reports to
 * their names, so tests can check whether activation, register or login went out.
 */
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
import com.sytaza.bsq.shown
import com.sytaza.bsq.api.LoginClient
import com.sytaza.bsq.context.App
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.sytaza.bsq.context.DEVICES_PREFS
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginPageTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    /**
     * The host rule is outer, so it starts before the compose rule and finishes after it.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)



    /** From the start to a requested code for [phone], with the agreement ticked. */
    private fun requestCode(phone: String) {
        host.launch(compose)
        compose.onNodeWithText("同意").performClick()
        // performTextInput appends to what the field already holds.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        compose.onNodeWithText("获取验证码").performClick()
        // Index 2 of the clickable nodes beside the agreement notice is the same one tapOther in
        // SocialLoginTest taps to tick the agreement, here after the code request.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("登录即表示同意", substring = true)))[2].performClick()
    }

    private fun signIn(phone: String, code: String?) {
        requestCode(phone)
        host.waitUntil(compose) { host.server.captchas[phone] != null }
        // A null code means the one the server recorded, so the sign-in succeeds; that is why the
        // line above waits for it.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(code ?: host.server.captchas[phone]!!)
        compose.onNodeWithText("登陆").performClick()
    }

    /**
     * Names come out in the order of host.server.roiEvents.
     */
    private fun roiEvents() = host.server.roiEvents.map { it["event"].asJsonObject["name"].asString }

    /**
     * known is for a restart: the kept ids are waited on before the consent tap as well as after
     * it.
     */
    private fun startAndAgree(known: Boolean = false): App.LaunchModel {
        host.launch(compose)
        val launch = GlobalContext.get().get<App.LaunchModel>()
        // a later start reads the kept ids back first
        if (known) host.waitUntil(compose) { launch.oaid.value != null && launch.androidId.value != null }
        compose.onNodeWithText("同意").performClick()
        host.waitUntil(compose) { launch.oaid.value != null && launch.androidId.value != null }
        return launch
    }

    @Test
    fun agreeingReadsTheDeviceIdsAndTheActivationIsReportedOnce() {
        val launch = startAndAgree()
        assertTrue(launch.oaid.value!!.isNotEmpty())
        assertEquals("5f2b9c0e7a1d3c48", launch.androidId.value)
        // the ids are kept, and the activation goes out once they are known, once
        host.waitUntil(compose) { runBlocking { host.app.DEVICES_PREFS.data.first().asMap().size == 2 } }
        // The first start's report already satisfies each wait, so only the exact list below shows
        // that neither restart sent another.
        repeat(2) {
            host.restart()
            startAndAgree(known = true)
            host.waitUntil(compose) { roiEvents().contains("activation") }
        }
        // A second activation from either restart would lengthen this list.
        assertEquals(listOf("activation"), roiEvents())
        assertEquals(launch.oaid.value, host.server.roiEvents[0]["identity"].asJsonObject["oaid"].asString)
    }

    @Test
    fun aNewUserSignsInWithTheCodeAndIsAskedForAProfile() {
        signIn("13800138000", null)
        host.waitUntil(compose) { compose.shown("保存并进入首页") }
        assertTrue(roiEvents().contains("register"))
        host.screenshot(compose, File("target/screens/login-profile.png"))
        compose.onNodeWithText("跳过").performClick()
        host.waitUntil(compose) { compose.shown("小宇") }
        host.screenshot(compose, File("target/screens/home.png"))
    }

    @Test
    fun aReturningUserGoesHome() {
        // the account was made on an earlier sign-in
        runBlocking {
            // The account is created through LoginClient before the UI runs, so the sign-in below
            // is this phone's second and is reported as login.
            val client = GlobalContext.get().get<LoginClient>()
            client.getPhoneCode("13800138001")
            client.withPhone("13800138001", host.server.captchas["13800138001"])
        }
        signIn("13800138001", null)
        host.waitUntil(compose) { compose.shown("小宇") }
        assertTrue(roiEvents().contains("login"))
    }

    @Test
    fun aMalformedPhoneOrAWrongCodeIsRefused() {
        // Seven digits are refused before any request, so the server holds no code.
        requestCode("1380013")
        host.waitUntil(compose) { ShadowToast.getTextOfLatestToast() == "手机号格式错误" }
        assertTrue(host.server.captchas.isEmpty())
        compose.onNodeWithText("登陆").performClick()
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast())

        // Appended to the seven digits this gives the eleven-digit 13800138000, which is accepted.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("8000")
        compose.onNodeWithText("获取验证码").performClick()
        host.waitUntil(compose) { host.server.captchas["13800138000"] != null }
        // 000000 is typed unless it is the server's code, then 111111, so the code is wrong either
        // way.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("000000".takeIf { it != host.server.captchas["13800138000"] } ?: "111111")
        compose.onNodeWithText("登陆").performClick()
        host.waitUntil(compose) { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A refused code leaves no token and the sign-in page in place.
        assertNull(GlobalContext.get().get<com.sytaza.bsq.context.User.AuthorizationModel>().token.value)
        assertTrue(compose.shown("登陆"))
    }
}
