/*
 * Stores a created order and passes it on. OrderCreatedCallback captures the state holders, and
 * when it is invoked with an order it hands them and that order to onOrderCreated, which writes
 * the order into orderResp and then calls the completion lambda.
 */
package com.sytaza.bsq.layout.payment

import androidx.compose.runtime.MutableState
import android.content.Context
import com.sytaza.bsq.api.OrderCreateResp
import com.sytaza.bsq.context.User
import kotlin.jvm.internal.Ref

/**
 * onOrderCreated 的回调适配器类。
 */
class OrderCreatedCallback(
  private val context: Ref.ObjectRef<Context>,
  private val paymentModel: PaymentModel,
  private val onCompleted: Ref.ObjectRef<(OrderCreateResp) -> Unit>,
  private val userPaymentRights: User.PaymentRightsModel,
  private val orderResp: MutableState<OrderCreateResp?>
) : (OrderCreateResp) -> Unit {
  /**
   * p1 is the order passed by whoever invokes this adapter. The completion lambda is looked up in
   * its Ref only when onOrderCreated runs.
   */
  override fun invoke(p1: OrderCreateResp) {
    onOrderCreated(
      context,
      paymentModel,
      onCompleted,
      userPaymentRights,
      orderResp,
      p1
    )
  }
}

/**
 * The payment task is done with an order: it becomes the stored order and goes on to onCompleted.
 */
fun onOrderCreated(
  context: Ref.ObjectRef<Context>,
  paymentModel: PaymentModel,
  onCompleted: Ref.ObjectRef<(OrderCreateResp) -> Unit>,
  userPaymentRights: User.PaymentRightsModel,
  orderResp: MutableState<OrderCreateResp?>,
  order: OrderCreateResp
) {
  // The order is stored before onCompleted is called, so code that reads orderResp, such as
  // onConfirm, finds the order already set.
  orderResp.value = order
  onCompleted.element(order)
}
