/*
 * Wraps onConfirm as a no-argument function object. ConfirmCallback holds the dialog flag, the
 * callback holders, the payment model and the stored order, and passes them all to onConfirm when
 * invoked.
 */
package com.sytaza.bsq.layout.payment

import androidx.compose.runtime.MutableState
import com.sytaza.bsq.api.OrderCreateResp
import kotlin.jvm.internal.Ref

/**
 * onConfirm 的回调适配器类。
 */
class ConfirmCallback(
  private val dialog: MutableState<Boolean>,
  private val onCompleted: Ref.ObjectRef<(OrderCreateResp) -> Unit>,
  private val onFailed: Ref.ObjectRef<(String, String) -> Unit>,
  private val paymentModel: PaymentModel,
  private val orderResp: MutableState<OrderCreateResp?>
) : () -> Unit {
  override fun invoke() {
    onConfirm(
      dialog,
      onCompleted,
      onFailed,
      paymentModel,
      orderResp
    )
  }
}

/**
 * 确认支付完成: closes the dialog and has the stored order checked, or reports that there is none.
 */
fun onConfirm(
  dialog: MutableState<Boolean>,
  onCompleted: Ref.ObjectRef<(OrderCreateResp) -> Unit>,
  onFailed: Ref.ObjectRef<(String, String) -> Unit>,
  paymentModel: PaymentModel,
  orderResp: MutableState<OrderCreateResp?>
) {
  // The dialog is hidden before the order is checked, so it closes whichever way the check goes.
  dialog.value = false
  val order = orderResp.value
  // The lambdas are read from their Refs at this moment, so the one stored last is called. With no
  // stored order, the failure callback gets an empty code and the 订单不存在 message.
  if (order != null) onCompleted.element(order) else onFailed.element("", "订单不存在")
}
