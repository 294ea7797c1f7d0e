/*
 * Describes an app upgrade with nested per-market publish entries; every field is nullable and
 * defaults to null.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class AppUpgradeDTO(
    var alert: Boolean? = null,
    var description: String? = null,
    var download: String? = null,
    var focus: Boolean? = null,
    var publish: List<AppUpgradePublishDTO>? = null,
    var version: String? = null
): Serializable
