package com.sytaza.bsq.api

/**
 * The envelope of every service answer: status true carries data, false a code and a message.
 */
data class ApiResult<T>(
    var status: Boolean? = null,
    var code: Int? = null,
    var msg: String? = null,
    var data: T? = null
) : java.io.Serializable
