/*
 * Sends text-to-speech and speech-to-speech requests to a per-provider submit endpoint and wraps
 * the returned audio bytes in AudioData. The overloads taking a TimbreProductEntity build the
 * request with default PCM parameters, then delegate to the request-based methods. Exceptions and
 * unsuccessful responses become Result.failure instead of being thrown.
 */
package com.sytaza.bsq.api

import android.util.Base64
import android.util.Log
import kotlin.time.Duration
import kotlin.time.DurationUnit

class AudioClient(private var client: RetrofitClient) {

    suspend fun tts(req: TTSRequest): Result<AudioData> {
        try {
            // The request's provider id picks the path, so isp "x" posts to "tts/x/submit".
            val uri = "tts/${req.isp}/submit"
            val body = toBody(req)
            val resp = client.post(uri, body)
            if (resp.isSuccessful) {
                // Duration of the synthesized audio, reported by the server; assume 2s if missing
                val durationText = resp.headers()["x-audio-duration"]?:"2s"
                // Duration.parse reads Kotlin duration text, so the fallback "2s" gives 2.0; a
                // malformed header throws and is returned as failure below.
                val duration = Duration.parse(durationText).toDouble(DurationUnit.SECONDS)
                // A null body still yields success, with null data.
                val data = resp.body()?.bytes()
                return Result.success(AudioData(data, null, duration))
            } else {
                return Result.failure(RuntimeException(resp.message()))
            }

        } catch (e: Exception) {
            Log.e("AudioClient.tts", e.toString())
            return Result.failure(e)
        }
    }

    suspend fun sts(req: STSRequest): Result<AudioData> {
        try {
            val uri = "sts/${req.isp}/submit"
            val body = toBody(req)
            val resp = client.post(uri, body)
            if (resp.isSuccessful) {
                // No header is read here, so every successful result reports 2.0 seconds.
                val durationText = "2s"
                val duration = Duration.parse(durationText).toDouble(DurationUnit.SECONDS)
                val data = resp.body()?.bytes()
                return Result.success(AudioData(data, null, duration))
            } else {
                return Result.failure(RuntimeException(resp.message()))
            }

        } catch (e: Exception) {
            Log.e("AudioClient.sts", e.toString(), e)
            return Result.failure(e)
        }
    }

    suspend fun sts(model: TimbreProductEntity, input: AudioData, params: AudioParameter = AudioParameter(
        1.0f, 1.0f, 1.0f,
        encoding = "pcm"
    )): Result<AudioData> {
        // The audio is sent as Base64 text, and the "base64" argument names that encoding.
        val base64Data = Base64.encodeToString(input.data, Base64.DEFAULT)
        val req = STSRequest(base64Data, "base64",
            dataRate = null,
            model.isp, model.ispCode, params)
        return sts(req)
    }
    suspend fun tts(model: TimbreProductEntity, text: String, params: AudioParameter = AudioParameter(
        1.0f, 1.0f, 1.0f,
        encoding = "pcm"
    )): Result<AudioData> {
        val req = TTSRequest(text, model.isp, model.ispCode, params)
        return tts(req)
    }
}
