/*
 * Resource that an event refers to; every field is optional.
 */
package com.sytaza.bsq.api

data class UserBehaviorResource(
    var id: String? = null,
    var name: String? = null,
    var type: String? = null,
): java.io.Serializable
