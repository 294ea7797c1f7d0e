/*
 * Exercises the help page's search and the feedback form with an uploaded image. help signs in,
 * opens the help page from the mine tab and waits for its default list, returning the activity
 * scenario so the feedback test can deliver the picked image to it. The feedback test then checks
 * the server's record, where the chosen labels arrive as codes and the attachment as the name of a
 * stored file.
 */
package com.sytaza.bsq.layout.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import java.io.ByteArrayInputStream
import java.io.File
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
class HelpAndFeedbackTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    /**
     * Returns launch's scenario through also; the waits inside make sure the list is loaded before
     * any typing.
     */
    private fun help() = host.run {
        signIn()
        launch(compose).also {
            compose.onNodeWithText("我的").performClick()
            host.tapWhenShown(compose, "帮助与反馈")
            host.waitUntil(compose) { compose.shown("如何变声") }
        }
    }

    @Test
    fun helpIsSearchedByLabelAndOpensItsContent() {
        help()
        compose.onNode(hasSetTextAction()).performTextInput("会员")
        // The default item going is the sign that the filter ran.
        host.waitUntil(compose) { !compose.shown("如何变声") }
        assertTrue(compose.shown("如何开通会员"))
        // The clickable node inside the search field clears it, bringing the full list back.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        host.waitUntil(compose) { compose.shown("如何变声") }
        compose.onNode(hasSetTextAction()).performTextReplacement("没有这个")
        // A query that matches nothing leaves neither item.
        host.waitUntil(compose) { !compose.shown("如何开通会员") && !compose.shown("如何变声") }
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        host.tapWhenShown(compose, "如何变声")
        host.waitUntil(compose) { compose.shown("选择音色，输入文字或按住录音，转换后即可试听和发送。") }
    }

    @Test
    fun feedbackIsSentWithItsModuleTypeAndAnUploadedImage() {
        val main = help()
        compose.onNodeWithText("提交反馈").performClick()
        host.waitUntil(compose) { compose.shown("会员") && compose.shown("建议") }
        compose.onNodeWithText("会员").performClick()
        compose.onNodeWithText("建议").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("希望多一些音色")
        val picked = Uri.parse("content://com.example.gallery/images/2")
        val png = File("src/main/res/drawable/avatar.png").readBytes()
        // The picked URI serves the bundled avatar bytes, so the upload can be compared by size.
        shadowOf(host.app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(png) }
        compose.onNodeWithText("+").performClick()
        val pick = shadowOf(host.app).nextStartedActivity
        // The upload starts on the pick, before submitting, hence the wait for one stored file.
        main.onActivity { shadowOf(it).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked)) }
        host.waitUntil(compose) { host.server.fileCount() == 1 }
        compose.onNodeWithText("提交").performClick()
        host.waitUntil(compose) { host.server.feedback.isNotEmpty() }
        val sent = host.server.feedback.single()
        // The labels tapped above arrive as the codes vip and advice.
        assertEquals("vip", sent["module"].asString)
        assertEquals("advice", sent["type"].asString)
        assertEquals("希望多一些音色", sent["content"].asString)
        // attach holds the name of a stored file whose size matches the image.
        assertEquals(png.size, host.server.file(sent["attach"].asJsonArray[0].asString)!!.size)
        // Submitting returns to the help page.
        host.waitUntil(compose) { compose.shown("如何变声") }
    }
}
