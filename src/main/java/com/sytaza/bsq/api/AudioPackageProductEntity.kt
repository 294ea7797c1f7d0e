/*
 * Holds one audio package product record as a flat data class; every property is nullable and
 * defaults to null, so an instance can be built from partial data and passed around as
 * java.io.Serializable.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class AudioPackageProductEntity(
    var audioUrl: String?=null,
    var classifyId: String? = null,
    var code: String? = null,
    var createdAt: String? = null,
    var createdBy: String? = null,
    var description: String? = null,
    var enableFlag: Boolean? = null,
    var id: String? = null,
    var imgUrl: String? = null,
    var name: String? = null,
    var recommend: List<String>? = null,
    var sort: Int? = null,
    var sortBy: Any? = null,
    var tag: List<String>? = null,
    var type: String? = null,
    var unlockPayload: Any? = null,
    var unlockType: String? = null,
    var updatedAt: String? = null,
    var updatedBy: String? = null
): Serializable
