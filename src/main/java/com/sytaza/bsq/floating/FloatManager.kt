/*
 * Runs a floating overlay. It starts and stops FloatService, switches one ComposeView between a
 * collapsed icon and an expanded window, and holds Compose state for those views: recorder, toast
 * message, send and translating flags, and cached audio. setComposeView must be called first,
 * because setForce, showIconView and showContentView read its lateinit fields. Audio requests get
 * their parameters from TimbreModel, go out through AudioClient, and keep translating true while
 * they run. back reopens MainActivity with string extras.
 */
package com.sytaza.bsq.floating

import android.content.Context
import android.content.Intent
import android.view.WindowManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytaza.bsq.MainActivity
import com.sytaza.bsq.api.AudioClient
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.audio.AudioRecorderModel
import com.sytaza.bsq.floating.view.FloatIconView
import com.sytaza.bsq.floating.view.FloatWindowView
import com.sytaza.bsq.layout.timbre.TimbreModel
import com.sytaza.bsq.ui.theme.AndroidTheme
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatManager (
    private val context: Context,
    private val timbreModel: TimbreModel,
    private val audioClient: AudioClient,
    private val parameter: FloatParameter,
    private val monitor: FloatMonitor
) : ViewModel() {
    /**
     * Set on the first show so later calls skip starting the service again; hide clears it.
     */
    private var isRunning: Boolean = false
    private var isExpend: Boolean = false
    lateinit var windowManager: WindowManager
    lateinit var windowParams: WindowManager.LayoutParams
    lateinit var windowView: ComposeView

    /**
     * Held in Compose state, so views that read it recompose when it is replaced.
     */
    var recorder: AudioRecorderModel by mutableStateOf(AudioRecorderModel(Duration.parse("30s")))
    var message: String? by mutableStateOf(null)
    var send: Boolean by mutableStateOf(false)
    var translating: Boolean by mutableStateOf(false)
    var sendCache: AudioData? by mutableStateOf(null)

    /**
     * The message appears at once and is set back to null 2000 ms later on viewModelScope.
     */
    fun toast(title: String) {
        this.message = title
        viewModelScope.launch {
            delay(2000)
            this@FloatManager.message = null
        }
    }

    suspend fun sts(audio: AudioData): AudioData? {
        // Throws NullPointerException if no timbre or ispCode is set, and this happens before
        // translating is set.
        val audioParameter = timbreModel.getParameter(timbreId = parameter.timbre?.ispCode!!)
        translating = true
        val result = audioClient.sts(parameter.timbre!!, audio, audioParameter)
        translating = false
        // A failed Result turns into null, so callers can only tell failure by a null return.
        return result.getOrNull()
    }

    suspend fun tts(text: String): AudioData? {
        val audioParameter = timbreModel.getParameter(timbreId = parameter.timbre?.ispCode!!)
        translating = true
        val result = audioClient.tts(parameter.timbre!!, text, audioParameter)
        translating = false
        return result.getOrNull()
    }

    fun setCacheAudioData(audioData: AudioData?) {
        this.sendCache = audioData
    }

    fun back(vararg kvs: Pair<String, String>) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // REORDER_TO_FRONT brings an existing MainActivity forward. NEW_TASK is required when
            // context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            kvs.forEach {
                putExtra(it.first, it.second)
            }
        }
        context.startActivity(intent)
    }

    fun show(audioData: AudioData? = null) {
        // New audio goes to the monitor and restarts it even when the service is already running,
        // because this runs before the isRunning check.
        if (audioData!= null) {
            monitor.setAudioData(audioData)
            monitor.start()
        }

        if (isRunning) return

        val intent = Intent(context, FloatService::class.java)
        // Android requires a service started this way to call startForeground soon after it
        // starts.
        context.startForegroundService(intent)

        isRunning = true
    }

    fun hide() {
        // Clears both flags whatever the current state, so the next show starts the service again.
        monitor.stop()
        isRunning = false
        isExpend = false

        val intent = Intent(context, FloatService::class.java)
        context.stopService(intent)
    }

    fun setComposeView(
        manager: WindowManager,
        params: WindowManager.LayoutParams,
        view: ComposeView
    ): FloatManager {
        this.windowManager = manager
        this.windowView = view
        this.windowParams = params
        return this
    }

    /**
     * Both branches replace every earlier flag. True leaves out NOT_FOCUSABLE, so the window can
     * take focus while touches outside it still pass through.
     */
    fun setForce(flag: Boolean) {
        if (flag) {
            windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        } else {
            windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        // Only after this call do the changed flags take effect on the attached view.
        windowManager.updateViewLayout(windowView, windowParams)
    }

    fun showIconView() {
        // Replaces the content of the same attached view; the onMaximize callback switches it back
        // to the expanded window.
        windowView.setContent {
            AndroidTheme {
                FloatIconView(
                    onMaximize = { showContentView() }
                )
            }
        }
        isExpend = false
    }

    fun showContentView() {
        windowView.setContent {
            AndroidTheme {
                FloatWindowView(
                    onMinimize = { showIconView() }
                )
            }
        }
        isExpend = true
    }
}
