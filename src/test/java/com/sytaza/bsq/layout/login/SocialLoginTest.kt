/*
 * Signs in through WeChat and QQ with the test playing both apps, and checks the account key the
 * server builds for each. tapOther brings up the login page and starts one of the two sign-ins;
 * the test then hands back the answer the way each SDK expects, a message to WXEntryActivity for
 * WeChat and an activity result for QQ. waitForProfile then waits for the new-account profile
 * form.
 */
package com.sytaza.bsq.layout.login

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sytaza.bsq.AppHost
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The WeChat and QQ apps are played by the test: each answers the sign-in the app asks for. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SocialLoginTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    /** Agrees, ticks the agreement and taps the [index]th other sign-in (0 WeChat, 1 QQ). */
    private fun tapOther(index: Int) = host.launch(compose).also {
        // tapOther returns the scenario from host.launch, which the QQ test hands its result to;
        // row index 2 ticks the agreement before row[index] picks the sign-in.
        compose.onNodeWithText("同意").performClick()
        val row = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("登录即表示同意", substring = true)))
        row[2].performClick()
        row[index].performClick()
        host.settle(compose)
    }

    /**
     * Polls for up to ten seconds, calling host.idle before each look.
     */
    private fun waitForProfile() =
        compose.waitUntil(10_000) { host.idle(); compose.onAllNodesWithText("保存并进入首页").fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun weChatAnswersTheAuthRequestThroughWXEntryActivity() {
        // WeChat is installed, with the signature the SDK checks
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        // The package is installed with the signature read from the SDK's own class above, so it
        // passes the SDK's check.
        shadowOf(host.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(signature))
        })
        tapOther(0)
        assertEquals("com.tencent.mm", shadowOf(host.app).nextStartedActivity.component!!.packageName)
        // errCode 0 is success; the code becomes the account key wx:wx-code-1 checked at the end.
        val answer = Bundle().also { SendAuth.Resp().apply { errCode = 0; code = "wx-code-1"; state = "s" }.toBundle(it) }
            .apply { putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG) }
        // The wrapper reports the WeChat package name, so the message looks sent from that app.
        val wechat = object : ContextWrapper(host.app) { override fun getPackageName() = "com.tencent.mm" }
        MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = host.app.packageName
            targetClassName = "${host.app.packageName}.wxapi.WXEntryActivity"
            bundle = answer
        })
        // The message targets WXEntryActivity, which startNext then runs.
        host.startNext()
        waitForProfile()
        assert(host.server.accounts.values.any { it.key == "wx:wx-code-1" })
    }

    @Test
    fun qqAnswersTheSignInAsAnActivityResult() {
        val main = tapOther(1)
        val request = shadowOf(host.app).nextStartedActivity
        assertEquals(Tencent.QQ_PACKAGE, request.`package`)
        main.onActivity {
            // The openid becomes the account key qq:qq-open-1 checked below.
            shadowOf(it).receiveResult(request, Activity.RESULT_OK,
                Intent().putExtra("openid", "qq-open-1").putExtra("access_token", "qq-token"))
        }
        waitForProfile()
        assert(host.server.accounts.values.any { it.key == "qq:qq-open-1" })
    }
}
