package com.sytaza.bsq.ui.sheet

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.Manifest
import androidx.compose.ui.semantics.SemanticsProperties
import com.sytaza.bsq.floating.FloatMonitor
import com.sytaza.bsq.floating.FloatParameter
import com.sytaza.bsq.floating.FloatService
import com.sytaza.bsq.layout.timbre.TimbreModel
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowSettings
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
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


    /** The input row's leftmost control (the keyboard, the recorder, again): an icon without text. */
    private fun bottomLeft(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        val nodes = compose.onAllNodes(matcher)
        val all = nodes.fetchSemanticsNodes()
        val bottom = all.maxOf { it.boundsInRoot.top }
        return nodes[all.indexOfFirst { it.boundsInRoot.top == bottom && it.boundsInRoot.left == all.filter { n -> n.boundsInRoot.top == bottom }.minOf { n -> n.boundsInRoot.left } }]
    }

    /** Home, with the voice sheet of [timbre] open. */
    private fun sheet(timbre: String, freeTime: Boolean = false, vip: Boolean = false): ActivityScenario<*> {
        host.signIn { id -> if (vip) host.server.accounts[id]!!.vipUntil = LocalDate.now().plusDays(30) }
        if (freeTime) GlobalContext.get().get<App.FreeRightsModel>().run {
            setCompleted()
            host.waitFor { isEffected }
        }
        val main = host.launch(compose)
        host.waitUntil(compose) { compose.shown("下次再说") }
        compose.onNodeWithText("下次再说").performClick()
        host.waitUntil(compose) { compose.shown(timbre) }
        compose.onAllNodesWithText(timbre)[0].performClick()
        host.waitUntil(compose) { compose.shown("按住开始录音") }
        return main
    }

    @Test
    fun withoutFreeTimeTheFreeTimeSheetOpensAndAnAdEarnsTheTimeThatConvertsTheText() {
        val main = sheet("小宇")
        bottomLeft(hasClickAction() and hasAnySibling(hasText("按住开始录音"))).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("你好")
        compose.onAllNodesWithText("变声").onLast().performClick()
        host.waitUntil(compose) { compose.shown("看视频领免费时长") }
        compose.onNodeWithText("看视频领时长").performClick()
        host.runForResult(main)
        val rights = GlobalContext.get().get<App.FreeRightsModel>()
        host.waitUntil(compose) { rights.isEffected }
        assertEquals(1, rights.completedCount.value)
        compose.onNodeWithText("关闭").performClick()
        compose.onAllNodesWithText("变声").onLast().performClick()
        host.waitUntil(compose) { compose.shown("00:00") || compose.shown("00:01") }
        host.screenshot(compose, File("target/screens/voice-text.png"))
    }

    /** The microphone: [seconds] of a 16 kHz mono 16-bit tone, then silence. */
    private fun speak(seconds: Double) {
        val pcm = ByteBuffer.allocate((seconds * 32000).toInt()).order(ByteOrder.LITTLE_ENDIAN)
        while (pcm.remaining() >= 2) pcm.putShort((8000 * sin(pcm.position() / 2 * 2 * PI * 440 / 16000)).toInt().toShort())
        val bytes = pcm.array()
        var at = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                val n = minOf(sizeInBytes, bytes.size - at)
                System.arraycopy(bytes, at, audioData, offsetInBytes, n)
                at += n
                return n
            }
        })
    }

    /** Holds the record button while the microphone is read, then lets go. */
    private fun holdToRecord() {
        compose.onNodeWithText("按住开始录音").performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1000)
        Thread.sleep(500)
        compose.onNodeWithText("松开结束录音").performTouchInput { up() }
    }

    @Test
    fun aHeldRecordingIsConvertedAndATooShortOneRefused() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        sheet("小宇", freeTime = true)
        speak(2.0)
        holdToRecord()
        host.waitUntil(compose) { compose.shown("发送") }
        host.screenshot(compose, File("target/screens/voice-recording.png"))
        // again: the result goes, and a half-second recording is refused
        bottomLeft(hasClickAction() and hasAnySibling(hasText("发送"))).performClick()
        host.waitUntil(compose) { compose.shown("按住开始录音") }
        speak(0.5)
        holdToRecord()
        host.waitUntil(compose) { ShadowToast.getTextOfLatestToast() == "录制时间太短" }
        assertTrue(!compose.shown("发送"))
    }

    /** The icons above the sheet's name: settings (top right), then favourite. */
    private fun icons() = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("试听")) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))

    @Test
    fun favouritesAreKeptAndSettingsAreForVipOnly() {
        sheet("小宇")
        icons()[1].performClick()
        host.waitUntil(compose) { host.server.accounts.values.single().favourites == setOf("t1") }
        icons()[0].performClick()
        host.waitUntil(compose) { compose.shown("VIP会员畅享") }
        assertTrue(compose.shown("立即开通"))
    }

    @Test
    fun aVipSavesTheTimbresParametersUnderItsIspCode() {
        sheet("小宇", vip = true)
        icons()[0].performClick()
        host.waitUntil(compose) { compose.shown("悲伤") }
        compose.onNodeWithText("悲伤").performClick()
        compose.onNodeWithText("保存").performClick()
        host.waitUntil(compose) { compose.shown("按住开始录音") }
        val saved = GlobalContext.get().get<TimbreModel>()
        host.waitUntil(compose) { runBlocking { saved.getParameter("cmn").emotion } == "sad" }
    }

    @Test
    fun sendingOpensTheFloatWithTheClipThenTheChosenApp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        sheet("小宇", freeTime = true)
        speak(2.0)
        holdToRecord()
        host.waitUntil(compose) { compose.shown("发送") }
        compose.onNodeWithText("发送").performClick()
        host.waitUntil(compose) { compose.shown("仅需2步发送变声") }
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("取消发送")))[0].performClick()
        assertEquals(FloatService::class.java.name, shadowOf(host.app).nextStartedService.component!!.className)
        assertEquals("t1", GlobalContext.get().get<FloatParameter>().timbre!!.id)
        assertTrue(GlobalContext.get().get<FloatMonitor>().monitoring)
    }
}
