/*
 * Plays one in-memory clip of 16 kHz mono 16-bit PCM through an AudioTrack and exposes playing
 * state for Compose. Each call to play releases the previous track and builds a new one, so only
 * one track is held at a time. The completion callback runs from a marker set at the clip's last
 * frame.
 */
package com.sytaza.bsq.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

/**
 * 全局播放语音的model
 *
 */
open class AppPlayerModel : ViewModel() {
    private var audioTrack: AudioTrack? = null

    /**
     * 播放状态
     */
    var isPlaying by mutableStateOf(false)

    /**
     * 播放进度
     */
    var position by mutableIntStateOf(0)

    /**
     * 播放音频
     */
    fun play(bytes: ByteArray, onCompletion: () -> Unit) {
        audioTrack?.release()
        // The buffer is sized to the whole clip, so the single write below holds all of it before
        // play starts.
        audioTrack = AudioTrack(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA) // 媒体播放
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) // 音乐内容
                .build(),
            AudioFormat.Builder().setEncoding(OUT_ENCODING) // 16bit pcm
                .setSampleRate(OUT_SAMPLE_RATE) // 采样率
                .setChannelMask(OUT_CHANNEL) // 单声道播放
                .build(),
            bytes.size, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE
        )

        // One frame of mono 16-bit PCM is two bytes.
        val frameCount = bytes.size / Short.SIZE_BYTES

        audioTrack?.setPlaybackPositionUpdateListener(object :
            AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onPeriodicNotification(track: AudioTrack?) {
                isPlaying = true
            }

            override fun onMarkerReached(track: AudioTrack?) {
                Log.i("AudioTrack", "播放完成")
                isPlaying = false
                onCompletion()
            }
        })

        // The marker sits at the last frame: 32000 bytes give 16000 frames, reached after one
        // second at 16000 Hz, which ends playback state and calls onCompletion.
        audioTrack?.setNotificationMarkerPosition(frameCount)
        audioTrack?.write(bytes, 0, bytes.size)
        audioTrack?.play()
        isPlaying = true
    }

    /**
     * 暂停播放音频
     */
    fun pause() {
        // The track is kept, so a later play call releases it.
        audioTrack?.pause()
        isPlaying = false
    }

}
