/*
 * Stores an audio parameter set for one timbre entry by calling TimbreModel.saveParameter with
 * that entry's ispCode.
 */
package com.sytaza.bsq.ui.sheet

import com.sytaza.bsq.api.AudioParameter
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.layout.timbre.TimbreModel

internal class SaveTimbreParameterAction(
    private val timeModel: TimbreModel,
    private val target: TimbreProductEntity,
    private val parameter: AudioParameter,
) {
    suspend operator fun invoke() {
        // ispCode must not be null here, otherwise the !! throws NullPointerException.
        timeModel.saveParameter(
            target.ispCode!!,
            parameter
        )
    }
}
