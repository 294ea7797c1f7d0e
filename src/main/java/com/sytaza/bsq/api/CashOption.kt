/*
 * Serializable holder for one cash option; every field is nullable and defaults to null.
 */
package com.sytaza.bsq.api

import java.io.Serializable
import java.math.BigDecimal

data class CashOption(
    var amount: BigDecimal? = null,
    var fee: BigDecimal? = null,
    var isp: String? = null,
    var no: String? = null,
) : Serializable
