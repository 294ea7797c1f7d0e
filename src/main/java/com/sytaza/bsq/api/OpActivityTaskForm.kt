/*
 * Serializable holder pairing an activity id and task id with an untyped payload.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class OpActivityTaskForm(

    var activityId: String? = null,


    var payload: Any? = null,


    var taskId: String? = null
) : Serializable
