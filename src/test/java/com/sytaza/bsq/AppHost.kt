package com.sytaza.bsq

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performTouchInput
import org.robolectric.shadows.ShadowAudioRecord
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import stub.server.StubServer
import com.sytaza.bsq.api.LoginClient
import com.sytaza.bsq.context.User
import org.koin.core.context.GlobalContext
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

    companion object {
        /**
         * Effects resume on the test's main thread, as on a device, where the UI dispatcher brings
         * a network answer back to the main thread (the rule's default resumes them in place).
         */
        @OptIn(ExperimentalTestApi::class)
        fun composeRule() = createEmptyComposeRule(StandardTestDispatcher())
    }

    /** The backend's stand-in, on a free port of this machine, which the app is pointed at. */
    lateinit var server: StubServer

    override fun before() {
        // The native graphics runtime caches its JNI constants on first use; that must happen on
        // the main thread, or a later first use on an image-decoding thread aborts the JVM.
        File("src/main/res/drawable/avatar.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.copyPixelsToBuffer(ByteBuffer.allocate(64 * 64 * 4))
        server = StubServer().start()
        System.setProperty("bsq.api", server.base)
        // A new install, as in a new process: new preference stores over this test's files. An
        // earlier test's store may still wait for a change that it handed to the main looper, which
        // the host has reset since.
        listOf("context.UserKt" to "LOGIN_PREFS", "context.AppKt" to "DEVICES_PREFS", "context.AppKt" to "REWARD_PREFS",
            "util.PrefsKt" to "ONCE_PREFS", "layout.timbre.TimbreModelKt" to "TIMBRE_SETTING").forEach { (file, name) ->
            val store = Class.forName("com.sytaza.bsq.$file").getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
            store.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(store, null)
        }
        // The device's own id, which every Android device has.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2b9c0e7a1d3c48")
        startProcess()
    }

    /** A new process starts with no Initializer run yet; the provider runs the manifest's. */
    private fun startProcess() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.sytaza.bsq.androidx-startup")
    }

    /** A new process: Koin and App Startup's Initializers start again over the same preferences. */
    fun restart() {
        stopKoin()
        startProcess()
    }

    /** Polls, running the main looper, until [done] holds. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(10)
            Thread.sleep(10)
        }
    }

    /**
     * An earlier session: signs in by phone through the app's own client and models ([meanwhile]
     * runs then), then starts a new process, which restores the login; returns the user id.
     */
    fun signIn(phone: String = "13900139000", meanwhile: (String) -> Unit = {}): String {
        val koin = GlobalContext.get()
        val id = runBlocking {
            val client = koin.get<LoginClient>()
            client.getPhoneCode(phone)
            val token = client.withPhone(phone, server.captchas[phone]).getOrThrow().data!!
            koin.get<User.AuthorizationModel>().setToken(token)
            token.principal.id
        }
        meanwhile(id)
        restart()
        waitFor { GlobalContext.get().get<User.AuthorizationModel>().principal.value != null }
        return id
    }

    override fun after() {
        stopKoin()
        server.stop()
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

    /**
     * Runs the activity the app last started for a result and, as the system does, hands the
     * result it set when it finished back to [caller].
     */
    fun runForResult(caller: ActivityScenario<*>) {
        val intent = shadowOf(app).nextStartedActivity ?: error("no activity was started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val started = Robolectric.buildActivity(type, intent).setup()
        for (step in 1..100) if (!started.get().isFinishing) idle(50)
        val shadow = shadowOf(started.get())
        check(started.get().isFinishing) { "${type.simpleName} did not finish" }
        caller.onActivity { shadowOf(it).receiveResult(intent, shadow.resultCode, shadow.resultIntent) }
        started.pause().stop().destroy()
    }

    /** The launcher, SplashAdsActivity, until it hands on to MainActivity, which is returned. */
    fun launch(compose: ComposeTestRule, shots: File? = null): ActivityScenario<*> {
        val splash = ActivityScenario.launch(com.sytaza.bsq.ads.SplashAdsActivity::class.java)
        settle(compose)
        shots?.let { screenshot(compose, File(it, "1-splash.png")) }
        // it hands on after half a second, or after its ad for a signed-in user without VIP
        for (step in 1..60) if (shadowOf(app).peekNextStartedActivity() == null) idle(100)
        val main = startNext()
        // It finished itself when it handed on: the system destroys it.
        splash.onActivity { check(it.isFinishing) }
        splash.close()
        settle(compose)
        shots?.let { screenshot(compose, File(it, "2-main.png")) }
        return main
    }

    /** Waits, running the main looper, until the screen shows what [done] looks for. */
    fun waitUntil(compose: ComposeTestRule, done: () -> Boolean) = compose.waitUntil(10_000) { idle(); done() }

    /** Waits until [text] is on screen, then taps it. */
    fun tapWhenShown(compose: ComposeTestRule, text: String) {
        waitUntil(compose) { compose.shown(text) }
        compose.onNodeWithText(text).performClick()
    }

    /** Lets the screen's effects start and its composition settle. */
    fun settle(compose: ComposeTestRule) {
        compose.mainClock.advanceTimeBy(50)
        compose.waitForIdle()
    }

    /** The microphone: [seconds] of a 16 kHz mono 16-bit tone, then silence. */
    fun speak(seconds: Double) {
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
    fun holdToRecord(compose: ComposeTestRule) {
        compose.onNodeWithText("按住开始录音").performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1000)
        Thread.sleep(500)
        compose.onNodeWithText("松开结束录音").performTouchInput { up() }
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

/** Whether a node with [text] is on screen. */
fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** The input row's leftmost control (the keyboard, the recorder, again): an icon without text. */
fun ComposeTestRule.bottomLeft(matcher: SemanticsMatcher): SemanticsNodeInteraction {
    val nodes = onAllNodes(matcher)
    val all = nodes.fetchSemanticsNodes()
    val bottom = all.maxOf { it.boundsInRoot.top }
    return nodes[all.indexOfFirst { it.boundsInRoot.top == bottom && it.boundsInRoot.left == all.filter { n -> n.boundsInRoot.top == bottom }.minOf { n -> n.boundsInRoot.left } }]
}
