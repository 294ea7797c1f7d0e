/*
 * Handles the end of a press on the record control. It waits for the press to finish, then stops
 * the current recorder and hands the recorded audio, the shared loading flag and the completion
 * callback to handleRecordTranslate.
 */
package com.sytaza.bsq.ui.sheet

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.sytaza.bsq.api.AudioClient
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.api.AudioParameter
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.audio.AudioRecorderModel
import com.sytaza.bsq.context.App
import kotlin.jvm.internal.Ref

internal class RecordPressAction(
    private val context: Ref.ObjectRef<Context>,
    private val recorder: MutableState<AudioRecorderModel>,
    private val audioClient: AudioClient,
    private val target: TimbreProductEntity,
    private val parameter: AudioParameter,
    private val freeRightsModel: App.FreeRightsModel,
    private val isLoading: MutableState<Boolean>,
    private val onCompleted: (AudioData) -> Unit,
) {
    suspend operator fun invoke(scope: PressGestureScope, offset: Offset) {
        // tryAwaitRelease suspends until the pointer goes up (true) or the gesture is cancelled
        // (false). The offset argument is not used.
        val isReleaseOrCancel = scope.tryAwaitRelease()
        // On cancellation only a short toast is shown, and the method returns before stop or
        // translation is reached.
        if (!isReleaseOrCancel) {
            Toast
                .makeText(
                    context.element,
                    "已取消",
                    Toast.LENGTH_SHORT
                )
                .show()
            return
        }
        // context.element and recorder.value are read at this moment, so whatever the shared
        // holders contain when the press ends is what gets used.
        val audio = recorder.value.stop(context.element)
        handleRecordTranslate(
            context = context,
            audioClient = audioClient,
            target = target,
            parameter = parameter,
            freeRightsModel = freeRightsModel,
            isLoading = isLoading,
            onCompleted = onCompleted,
            audio = audio
        )
    }
}
