/*
 * Records which voice settings are switched on, plus the emotion choices, as a serializable value.
 */
package com.sytaza.bsq.ui.sheet

import java.io.Serializable

/**
 * Defaults turn nothing on; serializing needs emotionOptions to be a serializable List.
 */
data class TimbreParameter(
    // 音调
    var pitchFlag: Boolean = false,
    // 语速
    var speedFlag: Boolean = false,
    // 音量
    var volumeFlag: Boolean = false,
    //  情绪
    var emotionFlag: Boolean = false,
    var emotionOptions: List<String> = emptyList<String>()
) : Serializable {
}
