/*
 * Serializable data class of optional unlock prices, a product id and an integer token, all null
 * by default.
 */
package com.sytaza.bsq.context

import java.io.Serializable
import java.math.BigDecimal

data class UnlockPayloadConfig(
    var price: BigDecimal? = null,
    var vipPrice: BigDecimal? = null,
    var iapPrice: BigDecimal? = null,
    var iapProductId: String? = null,
    var token: Int? = null
) :
    Serializable
