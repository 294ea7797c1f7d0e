/*
 * Robolectric tests of the timbre sheet, driven through its visible labels. Each test signs a user
 * in through AppHost and opens the sheet of 小宇 with sheet(). It then acts on the sheet and checks
 * one or more of: the screen, the account kept by host.server, objects from Koin's GlobalContext,
 * and Robolectric shadows for toasts, media players and started services. Tests that record grant
 * RECORD_AUDIO and call host.speak before holding the record button.
 */
package com.sytaza.bsq.ui.sheet

import androidx.compose.ui.test.SemanticsMatcher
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
import androidx.test.core.app.ActivityScenario
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.media.MediaPlayer
import androidx.test.espresso.Espresso
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import com.sytaza.bsq.bottomLeft
import com.sytaza.bsq.context.App
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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

    /**
     * host is the outer rule, so its setup runs before the compose rule's and its teardown after
     * it.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    /** Home, with the voice sheet of [timbre] open. */
    private fun sheet(timbre: String, freeTime: Boolean = false, vip: Boolean = false): ActivityScenario<*> {
        // The callback gets the new account's id; for a VIP it sets that account's vipUntil 30
        // days ahead, so the server counts the account as VIP.
        host.signIn { id -> if (vip) host.server.accounts[id]!!.vipUntil = LocalDate.now().plusDays(30) }
        // With freeTime the free-rights model is marked completed, and the test waits until it
        // takes effect, so converting needs no ad.
        if (freeTime) GlobalContext.get().get<App.FreeRightsModel>().run {
            setCompleted()
            host.waitFor { isEffected }
        }
        val main = host.launch(compose)
        host.tapWhenShown(compose, "下次再说")
        host.waitUntil(compose) { compose.shown(timbre) }
        // The timbre's name can match several nodes; the first one is tapped.
        compose.onAllNodesWithText(timbre)[0].performClick()
        // The sheet counts as open once its hold-to-record label is on screen.
        host.waitUntil(compose) { compose.shown("按住开始录音") }
        return main
    }

    @Test
    fun withoutFreeTimeTheFreeTimeSheetOpensAndAnAdEarnsTheTimeThatConvertsTheText() {
        val main = sheet("小宇")
        // Among the clickable nodes beside the record label, the bottom-left one is taken; a text
        // field is there to type into afterwards.
        compose.bottomLeft(hasClickAction() and hasAnySibling(hasText("按住开始录音"))).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("你好")
        // Several nodes read 变声; the last one found is tapped.
        compose.onAllNodesWithText("变声").onLast().performClick()
        // Without free time, converting opens the free-time sheet rather than converting.
        host.waitUntil(compose) { compose.shown("看视频领免费时长") }
        compose.onNodeWithText("看视频领时长").performClick()
        host.runForResult(main)
        val rights = GlobalContext.get().get<App.FreeRightsModel>()
        host.waitUntil(compose) { rights.isEffected }
        // One watched ad counts exactly one completion, and the second 变声 tap then converts.
        assertEquals(1, rights.completedCount.value)
        compose.onNodeWithText("关闭").performClick()
        compose.onAllNodesWithText("变声").onLast().performClick()
        // The converted 你好 is short, so its shown length reads 00:00 or 00:01.
        host.waitUntil(compose) { compose.shown("00:00") || compose.shown("00:01") }
        host.screenshot(compose, File("target/screens/voice-text.png"))
    }

    @Test
    fun aHeldRecordingIsConvertedAndATooShortOneRefused() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        sheet("小宇", freeTime = true)
        host.speak(2.0)
        host.holdToRecord(compose)
        host.waitUntil(compose) { compose.shown("发送") }
        host.screenshot(compose, File("target/screens/voice-recording.png"))
        // again: the result goes, and a half-second recording is refused
        compose.bottomLeft(hasClickAction() and hasAnySibling(hasText("发送"))).performClick()
        host.waitUntil(compose) { compose.shown("按住开始录音") }
        host.speak(0.5)
        host.holdToRecord(compose)
        // The refusal is read from the latest toast, and no send button may appear.
        host.waitUntil(compose) { ShadowToast.getTextOfLatestToast() == "录制时间太短" }
        assertTrue(!compose.shown("发送"))
    }

    @Test
    fun thePreviewStopsOnASecondTapPlaysAgainOnAThirdAndIsReleasedWithTheSheet() {
        val players = mutableListOf<MediaPlayer>()
        // Every MediaPlayer the app creates is kept, so the preview player's state can be read.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // The preview URL gets a 5000 ms duration so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${host.server.base}static/preview/xiaoyu.wav"), ShadowMediaPlayer.MediaInfo(5000, 0))
        sheet("小宇")
        // Reads the newest player, so a replay on a fresh player is still followed.
        val preview = { shadowOf(players.last()).state }
        compose.onNodeWithText("试听").performClick()
        host.waitUntil(compose) { preview() == ShadowMediaPlayer.State.STARTED }
        compose.onNodeWithText("试听").performClick()
        host.settle(compose)
        // The second tap stops playback: any state but STARTED passes.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, preview())
        compose.onNodeWithText("试听").performClick()
        host.waitUntil(compose) { preview() == ShadowMediaPlayer.State.STARTED }
        Espresso.pressBack()
        // Closing the sheet releases the player, which the shadow reports as END.
        host.waitUntil(compose) { preview() == ShadowMediaPlayer.State.END }
    }

    /** The icons above the sheet's name: settings (top right), then favourite. */
    private fun icons() = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("试听")) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))

    @Test
    fun favouritesAreKeptAndSettingsAreForVipOnly() {
        sheet("小宇")
        // Index 1 is the favourite icon; afterwards the only account must hold t1, the id of 小宇,
        // as its only favourite.
        icons()[1].performClick()
        host.waitUntil(compose) { host.server.accounts.values.single().favourites == setOf("t1") }
        icons()[0].performClick()
        // Without VIP, tapping settings brings the VIP offer.
        host.waitUntil(compose) { compose.shown("VIP会员畅享") }
        assertTrue(compose.shown("立即开通"))
    }

    @Test
    fun aVipSavesTheTimbresParametersUnderItsIspCode() {
        sheet("小宇", vip = true)
        icons()[0].performClick()
        host.tapWhenShown(compose, "悲伤")
        compose.onNodeWithText("保存").performClick()
        host.waitUntil(compose) { compose.shown("按住开始录音") }
        val saved = GlobalContext.get().get<TimbreModel>()
        // The saved parameters are keyed by the ISP code cmn and must read back with emotion sad.
        host.waitUntil(compose) { runBlocking { saved.getParameter("cmn").emotion } == "sad" }
    }

    @Test
    fun sendingOpensTheFloatWithTheClipThenTheChosenApp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        sheet("小宇", freeTime = true)
        host.speak(2.0)
        host.holdToRecord(compose)
        host.tapWhenShown(compose, "发送")
        host.waitUntil(compose) { compose.shown("仅需2步发送变声") }
        // The first clickable node beside 取消发送 is taken as the confirm that starts the float.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("取消发送")))[0].performClick()
        // Sending starts FloatService, puts timbre t1 into FloatParameter and turns FloatMonitor
        // on.
        assertEquals(FloatService::class.java.name, shadowOf(host.app).nextStartedService.component!!.className)
        assertEquals("t1", GlobalContext.get().get<FloatParameter>().timbre!!.id)
        assertTrue(GlobalContext.get().get<FloatMonitor>().monitoring)
    }
}
