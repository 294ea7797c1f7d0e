/*
 * Runs a text-to-audio request. Calling the action reads the current text from its state holder
 * and forwards it to handleTextTranslate, together with the target, parameter, loading flag, alert
 * and free-rights models.
 */
package com.sytaza.bsq.ui.sheet

import androidx.compose.runtime.MutableState
import com.sytaza.bsq.api.AudioClient
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.api.AudioParameter
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.App

internal class TextTranslateAction(
    private val text: MutableState<String>,
    private val freeRightsModel: App.FreeRightsModel,
    private val alertModel: App.AlertModel,
    private val audioClient: AudioClient,
    private val target: TimbreProductEntity,
    private val parameter: AudioParameter,
    private val isLoading: MutableState<Boolean>,
    private val onCompleted: (AudioData) -> Unit,
) {
    suspend operator fun invoke() {
        handleTextTranslate(
            freeRightsModel = freeRightsModel,
            alertModel = alertModel,
            audioClient = audioClient,
            target = target,
            parameter = parameter,
            isLoading = isLoading,
            onCompleted = onCompleted,
            text = text.value
        )
    }
}
