/*
 * Holds one banner record as a mutable value object that can be passed wherever Serializable is
 * required.
 */
package com.sytaza.bsq.api

import java.io.Serializable

/**
 * Every property defaults to null, so the no-argument constructor yields an empty instance.
 */
data class AppBannerEntity(
    var createdAt: String? = null,
    var createdBy: String? = null,
    var description: String? = null,
    var enableFlag: Boolean? = null,
    var icon: String? = null,
    var id: String? = null,
    var imgUrl: String? = null,
    var jumpUrl: String? = null,
    var name: String? = null,
    var sort: Int? = null,
    var type: String? = null,
    var updatedAt: String? = null,
    var updatedBy: String? = null,
):Serializable
