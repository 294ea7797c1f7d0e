/*
 * Records 16 kHz mono 16-bit PCM from the microphone and exposes the bytes, duration and per-read
 * amplitudes as Compose state. start opens an AudioRecord and launches an IO coroutine that reads
 * while isRecording is true. stop clears that flag, stops and releases the recorder, waits for the
 * loop to publish its final bytes and duration, then returns them as AudioData. start must come
 * before stop for stop to return any data.
 */
package com.sytaza.bsq.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytaza.bsq.api.AudioData
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.time.Duration

/**
 * 录音组件封装
 *
 * @property isRecording 是否录音中
 * @property duration 录音时长
 */
open class AudioRecorderModel(maxDuration: Duration) : ViewModel() {
    /**
     * One value is added for each pass of the read loop: the mean of the absolute byte values in
     * the read buffer.
     */
    var amplitudes: SnapshotStateList<Double> = mutableStateListOf()

    /**
     * 是否录音中
     */
    var isRecording by mutableStateOf(false)

    /**
     * 录音数据
     */
    var bytes by mutableStateOf<ByteArray?>(null)

    /**
     * 音频时长
     */
    var duration by mutableDoubleStateOf(0.0)

    private var recorder: AudioRecord? = null

    private var reading: Job? = null

    /**
     * 开始录音
     */
    @SuppressLint("MissingPermission")
    fun start(context: Context) {
        // A recorder left over from an earlier start is released before a new one opens.
        recorder?.also {
            it.release()
            recorder = null
        }
        bytes = null
        duration = 0.0
        amplitudes.clear()

        // Set before the coroutine launches so its loop condition is already true.
        isRecording = true
        recorder = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            IN_SAMPLE_RATE,
            IN_CHANNEL,
            IN_ENCODING,
            IN_BUFFER_SIZE
        )
        val buff = ByteArray(IN_BUFFER_SIZE)

        reading = viewModelScope.launch(Dispatchers.IO) {
            val out = ByteArrayOutputStream()

            var count = 0L
            while (this@AudioRecorderModel.isRecording) {
                //开始读取录音数据
                val len = recorder?.read(buff, 0, IN_BUFFER_SIZE)
                if (len != null && len > 0) {
                    out.write(buff, 0, len)
                    count += len
                }
                val amplitude = buff.map { abs(it.toFloat()) }.average()
                amplitudes.add(amplitude)
                // Two bytes per mono 16-bit sample, so 64000 bytes at 16000 Hz give 64000 / 32000
                // = 2.0 seconds.
                duration = count.toDouble() / (IN_SAMPLE_RATE.toDouble() * 2)
                bytes = out.toByteArray()
            }
            // Once stop clears the flag, the final totals are published after this short pause.
            delay(10)
            out.flush()

            duration = count.toDouble() / (IN_SAMPLE_RATE.toDouble() * 2)
            bytes = out.toByteArray()
        }

        // Capture starts only after the read loop is launched.
        recorder?.startRecording()
    }

    /**
     * 停止录音
     * @return 返回录音内容，及其相关信息
     */
    fun stop(context: Context): AudioData {
        // Clearing the flag first ends the read loop on its next check.
        isRecording = false
        recorder?.also {
            try {
                it.stop()
            } catch (e: Exception) {
                Log.i("stopRecording", e.toString())
            } finally {
                it.release()
            }
        }
        recorder = null
        // Waits for the read loop to publish its last read.
        runBlocking { reading?.join() }
        return AudioData(bytes, OUT_ENCODE, duration)
    }

    /**
     * Cleared while recording: the read loop ends and the microphone is freed.
     */
    override fun onCleared() {
        isRecording = false
        recorder?.release()
    }


}
