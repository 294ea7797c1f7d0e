/*
 * Carries nullable BigDecimal exchangeAmount and exchangeToken values as a Serializable response.
 */
package com.sytaza.bsq.api

import java.io.Serializable
import java.math.BigDecimal

data class OrderExchangeCashResp(
    var exchangeAmount: BigDecimal? = null,
    var exchangeToken: BigDecimal? = null
) : Serializable
