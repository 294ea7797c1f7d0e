/*
 * Cancels the given order response through the payment model's cancelPayment.
 */
package com.sytaza.bsq.layout.payment

import com.sytaza.bsq.api.OrderCreateResp

/**
 * 取消支付订单
 */
internal suspend inline fun cancelPaymentOrder(
  paymentModel: PaymentModel,
  resp: OrderCreateResp
) {
  paymentModel.cancelPayment(resp)
}
