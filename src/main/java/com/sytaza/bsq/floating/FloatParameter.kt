/*
 * Holds the floating window's current choices (a type string, a timbre, an audio file and a
 * package) as Compose state, each null until set, so readers recompose when they change.
 */
package com.sytaza.bsq.floating

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.sytaza.bsq.api.AudioFileEntity
import com.sytaza.bsq.api.AudioPackageProductEntity
import com.sytaza.bsq.api.TimbreProductEntity

class FloatParameter : ViewModel() {
    var type by mutableStateOf<String?>(null)
    var timbre by mutableStateOf<TimbreProductEntity?>(null)
    var file by mutableStateOf<AudioFileEntity?>(null)
    var pack by mutableStateOf<AudioPackageProductEntity?>(null)
}
