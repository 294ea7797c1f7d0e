package com.sytaza.bsq.audio

import android.media.AudioFormat

/** 播放时的音频编码类型  */
const val OUT_ENCODE = "pcm"

/** 采样率  */
const val OUT_SAMPLE_RATE = 16000

/** 音频编码精度  */
const val OUT_ENCODING = AudioFormat.ENCODING_PCM_16BIT

/** 单声道  */
const val OUT_CHANNEL = AudioFormat.CHANNEL_OUT_MONO
