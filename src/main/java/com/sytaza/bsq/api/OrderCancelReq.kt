/*
 * Serializable request holder carrying an order id and a reason, both nullable.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class OrderCancelReq(

    var orderId: String? = null,


    var reason: String? = null
) : Serializable
