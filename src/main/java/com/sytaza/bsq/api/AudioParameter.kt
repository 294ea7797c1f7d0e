/*
 * Carries audio settings; unset ones stay null, encoding defaults to pcm, and Gson reads and
 * writes the rate under the JSON key encoding_rate.
 */
package com.sytaza.bsq.api

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AudioParameter (
    var speed:Float? =null,
    var volume:Float? =null,
    var pitch:Float? =null,
    var emotion:String? =null,
    var language:String? =null,
    var encoding:String? ="pcm",
    @SerializedName("encoding_rate")
    var encodingRate:Int=16000,
): Serializable
