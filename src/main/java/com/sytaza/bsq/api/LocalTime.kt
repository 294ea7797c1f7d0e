/*
 * Time-of-day parts as nullable Ints; every field defaults to null.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class LocalTime(
    var hour: Int? = null,
    var minute: Int? = null,
    var nano: Int? = null,
    var second: Int? = null
) : Serializable
