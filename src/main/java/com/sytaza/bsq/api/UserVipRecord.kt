package com.sytaza.bsq.api

import java.io.Serializable

/**
 * 会员对象
 */
data class UserVipRecord(
    var expireDay: String? = null,
    var level: Int? = null,
    var remainDay: String? = null,
    var state: Int? = null
) : Serializable
