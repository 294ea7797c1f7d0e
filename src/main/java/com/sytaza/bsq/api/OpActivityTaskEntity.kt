/*
 * Serializable data holder for one activity task. Every property is a nullable var that defaults
 * to null, so an empty instance can be built and filled field by field.
 */
package com.sytaza.bsq.api

import java.io.Serializable

/**
 * Timestamps are plain Strings, and rewardContent is typed Any, so its shape is not fixed here.
 */
data class OpActivityTaskEntity(

    var actionBind: String? = null,


    var actionCount: Int? = null,


    var actionDescription: String? = null,


    var actionTimes: String? = null,


    var actionType: String? = null,


    var activityId: String? = null,


    var banner: String? = null,


    var code: String? = null,


    var createdAt: String? = null,


    var createdBy: String? = null,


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
) : Serializable
