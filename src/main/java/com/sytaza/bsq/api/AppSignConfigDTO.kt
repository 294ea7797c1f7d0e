/*
 * Carries one sign configuration record; every field is nullable and defaults to null, so an empty
 * instance can be built and filled later.
 */
package com.sytaza.bsq.api

import java.io.Serializable

/**
 * Dates and timestamps stay raw strings, and nothing here parses them.
 */
data class AppSignConfigDTO(
    var banner: String? = null,
    var code: String? = null,
    var createdAt: String? = null,
    var createdBy: String? = null,
    var date: String? = null,
    var description: String? = null,
    var enableFlag: Boolean? = null,
    var icon: String? = null,
    var id: String? = null,
    var name: String? = null,
    var rewardContent: Any? = null,
    var rewardType: String? = null,
    var sort: Int? = null,
    var updatedAt: String? = null,
    var updatedBy: String? = null
): Serializable
