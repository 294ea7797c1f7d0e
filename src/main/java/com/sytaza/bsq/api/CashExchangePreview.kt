/*
 * Holds the cash-exchange preview response; every field is nullable, defaults to null, and the
 * class is Serializable.
 */
package com.sytaza.bsq.api

import java.io.Serializable
import java.math.BigDecimal

data class CashExchangePreview(
    var exchangeAmount: BigDecimal? = null,
    var exchangeToken: BigDecimal? = null,
    var rules: MutableList<String>? = null,
    var token: BigDecimal? = null,
    var valid: Boolean? = null,
    var validMessage: String? = null,
) : Serializable
