package com.sytaza.bsq

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a start, as Android plays it on a device: App Startup's provider runs the
 * manifest's Initializers, the launcher activity starts, and the activity it starts is started in
 * turn. Koin is stopped afterwards, since each test gets a new Application.
 */
class AppHost : ExternalResource() {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // A new process starts with no Initializer run yet.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.sytaza.bsq.androidx-startup")
    }

    override fun after() {
        stopKoin()
    }

    /** Runs the main looper on by [millis], as time passes on a device. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Starts the activity that the app last asked for, as the system would. */
    fun startNext(): ActivityScenario<*> {
        val intent = shadowOf(app).nextStartedActivity ?: error("no activity was started")
        return ActivityScenario.launch<android.app.Activity>(intent)
    }

    /** The launcher, SplashAdsActivity, until it hands on to MainActivity, which is returned. */
    fun launch(compose: ComposeTestRule, shots: File? = null): ActivityScenario<*> {
        val splash = ActivityScenario.launch(com.sytaza.bsq.ads.SplashAdsActivity::class.java)
        compose.waitForIdle()
        shots?.let { screenshot(compose, File(it, "1-splash.png")) }
        idle(600)
        val main = startNext()
        // It finished itself when it handed on: the system destroys it.
        splash.onActivity { check(it.isFinishing) }
        splash.close()
        compose.waitForIdle()
        shots?.let { screenshot(compose, File(it, "2-main.png")) }
        return main
    }

    /** Every window on screen drawn in order, dialogs centred over the activity. */
    fun screenshot(compose: ComposeTestRule, out: File) {
        compose.waitForIdle()
        val wm = WindowManagerGlobal.getInstance()
        val windows = wm.viewRootNames.map { wm.getRootView(it) }.filter { it.isShown && it.width > 0 }
        val screen = Bitmap.createBitmap(windows.first().width, windows.first().height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        windows.forEach {
            canvas.save()
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        out.parentFile.mkdirs()
        out.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
