/*
 * Carries nullable BigDecimal amount and token values as a Serializable request.
 */
package com.sytaza.bsq.api

import java.io.Serializable
import java.math.BigDecimal

data class OrderExchangeCashReq(
    var amount: BigDecimal? = null,
    var token: BigDecimal? = null
) : Serializable
