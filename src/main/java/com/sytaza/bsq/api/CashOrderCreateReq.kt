/*
 * Creation request carrying the chosen CashOption and the receiving account's name, number and
 * type, all optional.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class CashOrderCreateReq (
  var option: CashOption? = null,
  var receiveAcctName: String? = null,
  var receiveAcctNo: String? = null,
  var receiveType: String? = null,
): Serializable
