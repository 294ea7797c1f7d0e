/*
 * Groups audio file records into mutable free and hidden lists with a package id, each nullable
 * and defaulting to null.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class AudioFileForm(
    var free: MutableList<AudioFileEntity>? = null,
    var hidden: MutableList<AudioFileEntity>? = null,
    var packageId: String? = null
) : Serializable
