/*
 * Gson-mapped request payload; SerializedName maps camelCase properties to snake_case keys such as
 * data_encoding, and every property defaults to null.
 */
package com.sytaza.bsq.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class STSRequest(
    var data: String? = null,
    @SerializedName("data_encoding")
    var dataEncoding: String? = null,
    @SerializedName("data_rate")
    var dataRate: String? = null,
    var isp: String? = null,
    @SerializedName("isp_code")
    var ispCode: String? = null,
    @SerializedName("audio_parameter")
    var audioParameter: AudioParameter? = null,
    @SerializedName("extra_parameter")
    var extraParameter: Map<String,Any>? = null
) : Serializable
