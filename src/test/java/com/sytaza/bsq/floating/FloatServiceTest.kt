package com.sytaza.bsq.floating

import android.Manifest
import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowViewRootImpl

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FloatServiceTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    private fun tap(view: android.view.View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** What the panel's send does with a converted clip. */
    private fun monitor(clip: com.sytaza.bsq.api.AudioData) {
        val monitor = GlobalContext.get().get<FloatMonitor>()
        monitor.setAudioData(clip)
        monitor.start()
    }

    @Test
    fun fromHomeTheFloatConvertsTextAndPlaysItWhenAnotherAppRecords() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        host.signIn()
        GlobalContext.get().get<App.FreeRightsModel>().run { setCompleted(); host.waitFor { isEffected } }
        host.launch(compose)
        host.waitUntil(compose) { compose.shown("下次再说") }
        compose.onNodeWithText("下次再说").performClick()
        // the float's icon, rightmost in the header
        val header = compose.onAllNodes(hasClickAction())
        val nodes = header.fetchSemanticsNodes()
        header[nodes.indices.filter { nodes[it].boundsInRoot.top < 60 }.maxBy { nodes[it].boundsInRoot.left }].performClick()
        val start = shadowOf(host.app).nextStartedService
        assertEquals(FloatService::class.java.name, start.component!!.className)
        val service = Robolectric.buildService(FloatService::class.java, start).create().startCommand(0, 1)
        val manager = GlobalContext.get().get<FloatManager>()
        host.settle(compose)
        tap(manager.windowView)
        host.settle(compose)
        assertEquals(300, manager.windowView.width) // the panel, no longer the icon
        // what the panel's timbre pick and text input do
        val parameter = GlobalContext.get().get<FloatParameter>()
        parameter.type = "float"
        parameter.timbre = GlobalContext.get().get<com.sytaza.bsq.layout.timbre.TimbreModel>().group["hot"]!!.first()
        val clip = kotlinx.coroutines.runBlocking { manager.tts("你好") }!!
        assertTrue(clip.data!!.isNotEmpty())
        monitor(clip)
        val monitor = GlobalContext.get().get<FloatMonitor>()
        assertTrue(monitor.monitoring)
        // another app starts recording: the clip plays into it
        val audio = host.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        shadowOf(audio).setActiveRecordingConfigurations(
            listOf(shadowOf(audio).createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "com.tencent.mm")), true)
        host.idle()
        assertTrue(monitor.player.isPlaying)
        service.destroy()
        assertTrue("the overlay leaves with the service", !manager.windowView.isAttachedToWindow)
    }
}
