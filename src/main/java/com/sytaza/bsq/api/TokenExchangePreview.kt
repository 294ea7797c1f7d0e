/*
 * Holds two nullable BigDecimal amounts and a nullable validity flag, all defaulting to null.
 */
package com.sytaza.bsq.api

import java.math.BigDecimal

data class TokenExchangePreview (

    var exchangeToken: BigDecimal? = null,
    var token: BigDecimal? = null,
    var valid: Boolean? = null

) : java.io.Serializable
