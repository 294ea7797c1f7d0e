/*
 * Tests profile setup for a new account and the two ways out in settings. The first test signs in
 * with the server's code, fills in a nickname, a gender and an avatar picked from the device, and
 * checks the profile the server stored. openSettings signs in and opens settings; signedOut
 * demands that the token, the favourites and the principal are all cleared, which both exit tests
 * expect, differing only in whether the server keeps the account.
 */
package com.sytaza.bsq.layout.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import java.io.ByteArrayInputStream
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.sytaza.bsq.context.User
import org.koin.core.context.GlobalContext
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileAndSettingTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    @Test
    fun aNewUserSetsUpTheProfileWithAnAvatarAndGoesHome() {
        val main = host.launch(compose)
        compose.onNodeWithText("同意").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13700137000")
        compose.onNodeWithText("获取验证码").performClick()
        // Tapped after the code request, as in LoginPageTest.requestCode.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("登录即表示同意", substring = true)))[2].performClick()
        host.waitUntil(compose) { host.server.captchas["13700137000"] != null }
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(host.server.captchas["13700137000"]!!)
        compose.onNodeWithText("登陆").performClick()
        host.waitUntil(compose) { compose.shown("保存并进入首页") }
        // The first text field on the profile form is the nickname; replacement clears what it
        // held.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("小明")
        compose.onNodeWithText("女").performClick()
        // the avatar: the picker's answer is a device image, which is uploaded
        val picked = Uri.parse("content://com.example.gallery/images/1")
        val png = File("src/main/res/drawable/avatar.png").readBytes()
        shadowOf(host.app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(png) }
        // The avatar is the only clickable node with no text.
        compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        val pick = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        main.onActivity { shadowOf(it).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked)) }
        // The image uploads on the pick, before saving.
        host.waitUntil(compose) { host.server.fileCount() == 1 }
        compose.onNodeWithText("保存并进入首页").performSemanticsAction(SemanticsActions.OnClick)
        host.waitUntil(compose) { compose.shown("小宇") }
        // single holds because this is the only account the test made.
        val profile = host.server.accounts.values.single().profile
        assertEquals("小明", profile["nickName"].asString)
        // The option tapped above is stored as gender 2.
        assertEquals(2, profile["gender"].asInt)
        assertEquals(png.size, host.server.file(profile["avatar"].asString)!!.size)
    }

    private fun openSettings() {
        host.signIn()
        host.launch(compose)
        compose.onNodeWithText("我的").performClick()
        host.tapWhenShown(compose, "设置")
        host.waitUntil(compose) { compose.shown("退出登陆") }
    }

    /**
     * All three must hold; any one left set fails both exit tests.
     */
    private fun signedOut() = GlobalContext.get().get<User.AuthorizationModel>().token.value == null &&
        GlobalContext.get().get<User.BehaviorModel>().favorites.isEmpty() &&
        GlobalContext.get().get<User.ProfileModel>().principal.value == null

    @Test
    fun signingOutAsksFirstThenForgetsTheAccount() {
        openSettings()
        compose.onNodeWithText("退出登陆").performClick()
        // The exit asks for confirmation first; the agreement dialog returning shows the account
        // has left.
        compose.onNodeWithText("确定").performClick()
        host.waitUntil(compose) { compose.shown("服务协议和隐私政策") }
        assertTrue(signedOut())
        // Signing out keeps the server account.
        assertEquals(1, host.server.accounts.size)
    }

    @Test
    fun deletingTheAccountRemovesItThenSignsOut() {
        openSettings()
        compose.onNodeWithText("注销用户").performClick()
        compose.onNodeWithText("确定").performClick()
        host.waitUntil(compose) { compose.shown("服务协议和隐私政策") }
        assertTrue(signedOut())
        // Deleting also removes it from the server.
        assertTrue(host.server.accounts.isEmpty())
    }
}
