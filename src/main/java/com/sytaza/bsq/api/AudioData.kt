/*
 * Holds audio bytes, an optional encoding label and a length in seconds.
 */
package com.sytaza.bsq.api

data class AudioData(
    var data: ByteArray? = null,
    var dataEncoding: String? = null,
    var duration: Double = 0.0,
)
