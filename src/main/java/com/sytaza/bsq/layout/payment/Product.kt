/*
 * Mutable record of one product's descriptive, price and identifier fields.
 */
package com.sytaza.bsq.layout.payment

import java.math.BigDecimal

/**
 * Equality compares all seven fields; only type and no reject null.
 */
data class Product(
    var name: String?,
    var category: String?,
    var avatar: String?,
    var price: BigDecimal?,
    var costPrice: BigDecimal?,
    var type: String,
    var no: String
)
