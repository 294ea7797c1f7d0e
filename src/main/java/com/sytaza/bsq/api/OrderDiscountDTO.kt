/*
 * Pairs a nullable type string with nullable target id strings.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class OrderDiscountDTO(
    var targetIds: List<String>? = null,
    var type: String? = null
):Serializable
