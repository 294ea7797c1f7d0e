/*
 * Carries order-creation fields as a mutable Serializable value, with discount nested as an
 * OrderDiscountDTO.
 */
package com.sytaza.bsq.api

import java.io.Serializable
import java.math.BigDecimal

/**
 * Every property defaults to null, so a no-argument instance exists and readers must null-check
 * each field.
 */
data class OrderCreateReq(
    var discount: OrderDiscountDTO? = null,
    var discountAmount: BigDecimal? = null,
    var orderAmount: BigDecimal? = null,
    var orderName: String? = null,
    var orderRemark: String? = null,
    var orderType: String? = null,
    var payload: Any? = null,
    var paymentAmount: BigDecimal? = null,
    var paymentType: String? = null,
    var price: BigDecimal? = null,
    var productNo: String? = null,
    var productType: String? = null,
    var quantity: Int? = null,
): Serializable
