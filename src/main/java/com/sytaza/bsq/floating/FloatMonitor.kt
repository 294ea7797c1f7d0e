/*
 * Watches the device's active audio recordings and plays a held clip when a recording change is
 * reported. start sets monitoring and registers the callback on the main looper. Each callback
 * updates using and, if the player is idle and setAudioData has stored a clip, plays it. The
 * lambda passed to play clears audio and monitoring, so one stored clip plays at most once. stop
 * clears monitoring and removes the callback.
 */
package com.sytaza.bsq.floating

import android.content.Context
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.audio.AppPlayerModel

class FloatMonitor(
    context: Context
) : ViewModel() {
    var manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Clip waiting to be played; while it is null, a callback only updates using.
     */
    var audio: AudioData? = null

    var using by mutableStateOf(false)
    var player = AppPlayerModel()

    var managerCallback: AudioManager.AudioRecordingCallback = object : AudioManager.AudioRecordingCallback() {
        override fun onRecordingConfigChanged(configs: MutableList<AudioRecordingConfiguration>?) {
            // configs holds the recordings still active, so using is true while any is.
            using = !configs.isNullOrEmpty()
            Log.i("onRecordingConfigChanged", configs.toString())

            // While a clip is playing, further config changes neither restart it nor start
            // another.
            if (player.isPlaying) return

            audio?.let {
                // data is asserted non-null; the lambda resets audio to null, so the next change
                // finds nothing to play until setAudioData is called again.
                player.play(it.data!!) { audio = null; monitoring = false }
            }
        }
    }

    /**
     * Compose state set by start, stop and the play lambda, so observers see when watching ends.
     */
    var monitoring by mutableStateOf(false)

    fun start() {
        monitoring = true
        // Removing the callback first means a second start call still leaves one registration.
        manager.unregisterAudioRecordingCallback(managerCallback)
        manager.registerAudioRecordingCallback(managerCallback, Handler(Looper.getMainLooper()))
    }

    fun stop() {
        monitoring = false
        manager.unregisterAudioRecordingCallback(managerCallback)
    }

    fun setAudioData(audio: AudioData) {
        this.audio = audio
    }
}
