/*
 * Cancels the shared countdown timer when the effect is disposed; a null reference does nothing.
 */
package com.sytaza.bsq.layout.home

import androidx.compose.runtime.DisposableEffectResult

import kotlin.jvm.internal.Ref

class FreeCountDownTimerDisposable(
    private val timer: Ref.ObjectRef<FreeCountDownTimer?>,
) : DisposableEffectResult {
    override fun dispose() {
        timer.element?.cancel()
    }
}
