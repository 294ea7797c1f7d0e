/*
 * Carries optional reward settings in nullable, mutable fields, with durations held as strings,
 * and implements Serializable so instances can go through Java object serialization.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class RewardParameterDTO constructor(
    var audio: DataOption? = null,
    var audioDuration: String? = null,
    var duration: String? = null,
    var timbre: DataOption? = null,
    var timbreDuration: String? = null,
    var token: String? = null,
    var vipDuration: String? = null
) : Serializable
