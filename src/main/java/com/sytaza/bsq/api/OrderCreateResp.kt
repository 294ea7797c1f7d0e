/*
 * Carries the order fields returned after creation as a mutable Serializable value.
 */
package com.sytaza.bsq.api

import java.io.Serializable
import java.math.BigDecimal

/**
 * All properties default to null; expireTime and expireDuration are unparsed strings.
 */
data class OrderCreateResp(
    var discountAmount: BigDecimal? = null,
    var expireDuration: String? = null,
    var expireTime: String? = null,
    var orderAmount: BigDecimal? = null,
    var orderId: String? = null,
    var payAmount: BigDecimal? = null,
    var payload: Any? = null,
    var paymentId: String? = null,
    var paymentType: String? = null,
    var state: Int? = null
):Serializable
