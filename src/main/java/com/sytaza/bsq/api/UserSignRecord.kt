package com.sytaza.bsq.api

import java.io.Serializable

/**
 * 签到返回
 */
data class UserSignRecord(
    var allow: Boolean? = null,
    var date: String? = null,
    var locked: Boolean? = null,
    var resign: Boolean? = null,
    var signed: Boolean? = null,
) : Serializable
