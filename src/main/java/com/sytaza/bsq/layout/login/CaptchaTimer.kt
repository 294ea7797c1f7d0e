/*
 * Counts down one minute in one-second ticks, writing the remaining whole seconds into the shared
 * Compose state.
 */
package com.sytaza.bsq.layout.login

import android.os.CountDownTimer

import androidx.compose.runtime.MutableLongState

class CaptchaTimer(private val time: MutableLongState) : CountDownTimer(
    60 * 1000,  // 总时长1分钟
    1000 // 单次间隔1000ms
) {
    override fun onTick(millisUntilFinished: Long) { // 每隔1s会调用一次
        // Integer division floors, so 59400 ms shows as 59.
        time.longValue = millisUntilFinished / 1000
    }

    override fun onFinish() { // 倒计时结束会调用
        time.longValue = 0
    }

}
