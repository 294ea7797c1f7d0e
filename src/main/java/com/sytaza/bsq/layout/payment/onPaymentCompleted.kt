package com.sytaza.bsq.layout.payment

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.sytaza.bsq.api.OrderCreateResp
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.User
import kotlin.jvm.internal.Ref

/**
 * 支付完成回调（支付后校验）。
 */
internal suspend fun onPaymentCompleted(
  paymentModel: PaymentModel,
  order: OrderCreateResp,
  context: Ref.ObjectRef<Context>,
  userPaymentRights: User.PaymentRightsModel,
  timbre: MutableState<TimbreProductEntity?>,
) {
  // The result of the order check decides which short toast is shown.
  val succeeded = paymentModel.checkPayment(order).isOK()
  if (succeeded) {
    Toast.makeText(context.element, "支付成功", Toast.LENGTH_SHORT).show()
  } else {
    // Any result that is not OK is reported as still being processed, not as failed.
    Toast.makeText(context.element, "订单处理中，请稍后再试", Toast.LENGTH_SHORT).show()
  }
  // This step runs whatever the check returned. With no timbre selected, the code passed to
  // isEffected is an empty string.
  val code = timbre.value?.code ?: ""
  userPaymentRights.isEffected(code, true)
}
