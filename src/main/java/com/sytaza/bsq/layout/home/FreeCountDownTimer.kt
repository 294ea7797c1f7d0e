/*
 * Counts down into a Compose state, writing the formatted remaining seconds each tick and null on
 * finish.
 */
package com.sytaza.bsq.layout.home

import android.os.CountDownTimer

import androidx.compose.runtime.MutableState

import com.sytaza.bsq.ui.parseCountdown

class FreeCountDownTimer(
    private val time: MutableState<String?>,
    millisInFuture: Long,
    ) : CountDownTimer(millisInFuture, 1000/*1s回调一次*/) {
    override fun onTick(millisUntilFinished: Long) {
        // millisUntilFinished 还剩下的毫秒数
        time.value = (millisUntilFinished / 1000.0).parseCountdown()
    }

    override fun onFinish() {
        time.value = null
    }
}
