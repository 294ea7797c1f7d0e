/*
 * Checks a created order's payment status, shows a success or pending toast, refreshes VIP rights,
 * and returns whether the check succeeded.
 */
package com.sytaza.bsq.layout.payment

import android.content.Context
import android.widget.Toast

import com.sytaza.bsq.api.OrderCreateResp
import com.sytaza.bsq.context.User

suspend fun showPaymentResult(
    paymentModel: PaymentModel,
    order: OrderCreateResp,
    context: Context,
    userPaymentRightsModel: User.PaymentRightsModel
): Boolean {
    val resp = paymentModel.checkPayment(order)
    if (resp.isOK()) {
        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "订单处理中，请稍后再试", Toast.LENGTH_SHORT).show()
    }
    // Runs whether or not the check succeeded.
    userPaymentRightsModel.initVip()
    return resp.isOK()
}
