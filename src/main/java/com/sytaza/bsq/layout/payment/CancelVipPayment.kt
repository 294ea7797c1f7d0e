/*
 * Forwards cancellation of a created VIP order to the payment model.
 */
package com.sytaza.bsq.layout.payment

import com.sytaza.bsq.api.OrderCreateResp

suspend fun cancelVipPayment(paymentModel: PaymentModel, resp: OrderCreateResp) {
    paymentModel.cancelPayment(resp)
}
