/*
 * Serializable task record whose fields are all nullable and default to null.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class UserActivityTaskRecord(
    var activityId: String? = null,
    var completed: Boolean? = null,
    var taskId: String? = null
) : Serializable
