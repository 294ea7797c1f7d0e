/*
 * One publish entry inside an upgrade, with market, name, download and version, each nullable and
 * null by default.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class AppUpgradePublishDTO(
    var download: String? = null,
    var market: String? = null,
    var name: String? = null,
    var version: String? = null
): Serializable
