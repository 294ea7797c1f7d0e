/*
 * Follows one path through the floating window. From home, the header's rightmost control asks for
 * FloatService, which the test then builds itself. Through the overlay, the user picks timbres,
 * converts typed text and recordings, and sends a clip that plays once another app starts
 * recording. FloatManager, FloatParameter and FloatMonitor are looked up from Koin to check the
 * state behind the screen. ShadowAudioTrack counts the bytes written to playback. Every step
 * shares one signed-in account, one service and one overlay, so each one relies on where the one
 * before left the float.
 */
package com.sytaza.bsq.floating

import android.Manifest
import android.content.Context
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.MainActivity
import com.sytaza.bsq.layout.timbre.DEFAULT_AUDIO_PARAMETER
import com.sytaza.bsq.layout.timbre.TimbreModel
import kotlinx.coroutines.runBlocking
import com.sytaza.bsq.audio.AppPlayerModel
import com.sytaza.bsq.bottomLeft
import com.sytaza.bsq.shown
import com.sytaza.bsq.context.App
import java.io.File
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FloatServiceTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun tap(view: android.view.View) {
        // A down at (10, 10) and an up 50 ms later are dispatched straight to the view, bypassing
        // the compose rule's input.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** The device's audio layer, once the track has played to its end marker, reports it. */
    private fun playToEnd(player: AppPlayerModel) {
        // The player's private audioTrack field is read by reflection, so the end event can be
        // posted to that exact track.
        val track = AppPlayerModel::class.java.getDeclaredField("audioTrack").apply { isAccessible = true }.get(player)
        // The static method takes the track wrapped in a WeakReference, then the event code 3, two
        // zero arguments and no object.
        AudioTrack::class.java.getDeclaredMethod("postEventFromNative", Any::class.java, Int::class.java, Int::class.java, Int::class.java, Any::class.java)
            .apply { isAccessible = true }.invoke(null, WeakReference(track), 3, 0, 0, null)
    }

    @Test
    fun fromHomeTheFloatConvertsTextAndARecordingAndPlaysThemWhenAnotherAppRecords() {
        // Both the microphone and the overlay permission are granted up front, so neither the
        // recorder nor the float has to ask for them.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        // The favourite t2 is added on the server during the earlier session, before the restart
        // that signIn performs.
        host.signIn { id -> host.server.accounts[id]!!.favourites.add("t2") }
        // One completed ad puts free rights in effect before launch; waitFor runs the looper until
        // the model reports them.
        GlobalContext.get().get<App.FreeRightsModel>().run { setCompleted(); host.waitFor { isEffected } }
        val main = host.launch(compose)
        host.tapWhenShown(compose, "下次再说")
        // the float's icon, rightmost in the header
        val header = compose.onAllNodes(hasClickAction())
        val nodes = header.fetchSemanticsNodes()
        // Clickable nodes whose top is above 60 count as the header, and maxBy on the left edge
        // takes the rightmost of them.
        header[nodes.indices.filter { nodes[it].boundsInRoot.top < 60 }.maxBy { nodes[it].boundsInRoot.left }].performClick()
        // The application's shadow records the service start instead of running it, so the service
        // is built from that intent.
        val start = shadowOf(host.app).nextStartedService
        assertEquals(FloatService::class.java.name, start.component!!.className)
        // create() then startCommand with flags 0 and start id 1 drive the service through its
        // start, as the system would.
        val service = Robolectric.buildService(FloatService::class.java, start).create().startCommand(0, 1)
        // The user goes on to another app. The test rule reads windows whose lifecycle is resumed;
        // a service's stops at started, which on a device does not hide its window.
        main.moveToState(Lifecycle.State.CREATED)
        (service.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        val manager = GlobalContext.get().get<FloatManager>()
        val parameter = GlobalContext.get().get<FloatParameter>()
        // The float's root view is tapped with raw touch events; the 收藏 tab looked for next must
        // appear after this tap.
        tap(manager.windowView)
        host.tapWhenShown(compose, "收藏")
        host.tapWhenShown(compose, "小美")
        // A pick is checked through the shared FloatParameter's timbre code, not through the
        // screen.
        host.waitUntil(compose) { parameter.timbre?.code == "xiaomei" }
        compose.onNodeWithText("音色库").performClick()
        host.tapWhenShown(compose, "小宇")
        host.waitUntil(compose) { parameter.timbre?.code == "xiaoyu" }
        // a typed text, converted and sent
        compose.onNode(hasSetTextAction()).performTextInput("你好")
        compose.onNodeWithText("变声").performClick()
        host.waitUntil(compose) { compose.shown("发送") }
        host.screenshot(compose, File("target/screens/float.png"))
        // Each write to any AudioTrack adds its byte count, so the sum can be compared with the
        // size of the cached clip.
        val written = mutableListOf<Int>()
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written += data.size }
        compose.onNodeWithText("发送").performClick()
        val monitor = GlobalContext.get().get<FloatMonitor>()
        // Sending starts monitoring; playback waits until another app records.
        assertTrue(monitor.monitoring)
        // another app starts recording: the clip plays into it, to its end
        val audio = host.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The second argument, true, notifies the registered listeners, which is what the monitor
        // reacts to.
        shadowOf(audio).setActiveRecordingConfigurations(
            listOf(shadowOf(audio).createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "com.tencent.mm")), true)
        host.idle()
        assertTrue(monitor.player.isPlaying)
        // Every byte of sendCache's data must have reached the track by the time idle returns.
        assertEquals(manager.sendCache!!.data!!.size, written.sum())
        playToEnd(monitor.player)
        // After the end event, both the monitor and its player must stop.
        host.waitUntil(compose) { !monitor.monitoring && !monitor.player.isPlaying }
        // again, by recording: a held recording is converted, a too-short one refused
        compose.bottomLeft(hasClickAction() and hasAnySibling(hasText("发送"))).performClick()
        compose.bottomLeft(hasClickAction() and hasAnySibling(hasText("变声"))).performClick()
        // at the speed saved for the timbre (by its ispCode), 3 s of speech comes back in 1.5 s
        runBlocking { GlobalContext.get().get<TimbreModel>().saveParameter("cmn", DEFAULT_AUDIO_PARAMETER.copy(speed = 2f)) }
        // 3 s at 32,000 bytes a second queues 96,000 bytes of tone; after that, every read returns
        // 0 bytes.
        host.speak(3.0)
        host.holdToRecord(compose)
        host.waitUntil(compose) { compose.shown("发送") }
        // At speed 2, the 96,000 bytes come back as about 48,000, and 48,000 / 32,000 gives 1.5,
        // within 0.1.
        assertEquals(1.5, manager.sendCache!!.data!!.size / 32000.0, 0.1)
        compose.bottomLeft(hasClickAction() and hasAnySibling(hasText("发送"))).performClick()
        // Two seconds of tone, held the same way, must be refused as too short, so no 发送 control
        // appears.
        host.speak(2.0)
        host.holdToRecord(compose)
        host.waitUntil(compose) { compose.shown("录制时间太短") }
        assertTrue(!compose.shown("发送"))
        // a VIP timbre without rights is not picked: the app comes back to offer it
        compose.onNodeWithText("男声").performClick()
        host.tapWhenShown(compose, "大叔")
        assertEquals(MainActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
        assertEquals("xiaoyu", parameter.timbre?.code)
        service.destroy()
        assertTrue("the overlay leaves with the service", !manager.windowView.isAttachedToWindow)
    }
}
