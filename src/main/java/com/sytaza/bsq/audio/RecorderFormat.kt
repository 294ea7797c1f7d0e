/*
 * Sets the microphone format, 16 kHz mono 16-bit PCM, with a read buffer of the platform minimum
 * size.
 */
package com.sytaza.bsq.audio

import android.media.AudioFormat
import android.media.AudioRecord

/** 采样率  */
const val IN_SAMPLE_RATE = 16000
/** 音频编码精度  */
const val IN_ENCODING = AudioFormat.ENCODING_PCM_16BIT

/** 单声道  */
const val IN_CHANNEL = AudioFormat.CHANNEL_IN_MONO
internal val IN_BUFFER_SIZE = AudioRecord.getMinBufferSize(IN_SAMPLE_RATE, IN_CHANNEL, IN_ENCODING)
