/*
 * Holds one token or wallet transaction row from the paged endpoints; every field is nullable and
 * defaults to null.
 */
package com.sytaza.bsq.api

import java.io.Serializable
import java.math.BigDecimal

data class UserAccountDetailRecord(
  var mode: Int? = null,
  var payload: Any? = null,
  var transAmount: BigDecimal? = null,
  var transDate: String? = null,
  var transName: String? = null,
  var transRemark: String? = null,
  var transTime: String? = null,
  var transType: String? = null
) : Serializable
