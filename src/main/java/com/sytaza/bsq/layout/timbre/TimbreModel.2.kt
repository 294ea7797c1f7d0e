package com.sytaza.bsq.layout.timbre

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.sytaza.bsq.api.AudioParameter

val DEFAULT_AUDIO_PARAMETER = AudioParameter(
    speed = 1.0f,
    pitch = 1.0f,
    volume = 1.0f,
    format = "pcm",
)

/**
 * Kept top-level because DataStore allows only one active instance per file per process.
 */
val Context.TIMBRE_SETTING by preferencesDataStore(name = "timbre_setting")
