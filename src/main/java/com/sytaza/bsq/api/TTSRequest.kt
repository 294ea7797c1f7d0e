/*
 * Text-to-speech request body; Gson writes annotated fields under their snake_case keys, and the
 * class implements Java Serializable.
 */
package com.sytaza.bsq.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TTSRequest(
    var text: String? = null,
    var isp: String? = null,
    @SerializedName("isp_code") var ispCode: String? = null,
    @SerializedName("audio_parameter") var audioParameter: AudioParameter? = null,
    @SerializedName("extra_parameter") var extraParameter: Map<String, Any>? = null
) : Serializable
