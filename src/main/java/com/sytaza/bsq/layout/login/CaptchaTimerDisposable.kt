/*
 * Cancels the wrapped countdown when the owning Compose effect is disposed, which stops further
 * state writes.
 */
package com.sytaza.bsq.layout.login

import androidx.compose.runtime.DisposableEffectResult

class CaptchaTimerDisposable(private val timer: CaptchaTimer) : DisposableEffectResult {
    override fun dispose() {
        timer.cancel()
    }

}
