/*
 * A null order, or any state other than 1, counts as not OK.
 */
package com.sytaza.bsq.layout.payment

import com.sytaza.bsq.api.OrderCreateResp

fun OrderCreateResp?.isOK(): Boolean = if (this == null) false else state == 1
