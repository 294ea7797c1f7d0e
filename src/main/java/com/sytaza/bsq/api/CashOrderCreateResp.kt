/*
 * Reply for the current cash order: a message and a numeric state, both nullable.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class CashOrderCreateResp (
  var message: String? = null,
  var state: Int? = null,
): Serializable
