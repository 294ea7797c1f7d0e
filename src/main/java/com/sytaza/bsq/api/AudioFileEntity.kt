/*
 * Holds one audio file record as a serializable data class; every property is nullable and
 * defaults to null, so any subset can be set.
 */
package com.sytaza.bsq.api

import java.io.Serializable

/**
 * As a data class, equality compares every property, including the untyped payload.
 */
data class AudioFileEntity(
    var content: String? = null,
    var createdAt: String? = null,
    var createdBy: String? = null,
    var description: String? = null,
    var enableFlag: Boolean? = null,
    var fileUrl: String? = null,
    var id: String? = null,
    var name: String? = null,
    var packageId: String? = null,
    var payload: Any? = null,
    var sort: Int? = null,
    var type: String? = null,
    var updatedAt: String? = null,
    var updatedBy: String? = null,
) : Serializable
