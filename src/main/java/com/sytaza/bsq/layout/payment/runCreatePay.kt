/*
 * Creates a payment order from the selected method, the timbre, the unlock config and the user's
 * VIP flag, and stores it in orderResp. If an order comes back, it toggles the dialog flag and
 * starts the Alipay or WeChat Pay task with the completion and failure lambdas current at that
 * moment.
 */
package com.sytaza.bsq.layout.payment

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.sytaza.bsq.api.OrderCreateResp
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.UnlockPayloadConfig
import com.sytaza.bsq.context.User
import kotlin.jvm.internal.Ref

/**
 * 创建支付订单。
 */
internal suspend fun runCreatePay(
  paymentModel: PaymentModel,
  userPaymentRights: User.PaymentRightsModel,
  context: Ref.ObjectRef<Context>,
  onCompleted: Ref.ObjectRef<(OrderCreateResp) -> Unit>,
  onFailed: Ref.ObjectRef<(String, String) -> Unit>,
  selectedType: MutableState<String>,
  timbre: MutableState<TimbreProductEntity?>,
  unlockConfig: MutableState<UnlockPayloadConfig?>,
  orderResp: MutableState<OrderCreateResp?>,
  dialog: MutableState<Boolean>,
) {
  // The result overwrites any earlier order, so a failed creation leaves orderResp null.
  orderResp.value = paymentModel.createPayment(
    selectedType.value,
    timbre.value,
    unlockConfig.value,
    userPaymentRights.isEffectVip
  )
  // On this early return the dialog is not toggled and no payment task starts.
  if (orderResp.value == null) {
    // 订单创建失败
    return
  }
  // 切换对话框显示状态
  dialog.value = !dialog.value
  // 订单创建成功，开始支付
  if (selectedType.value == "alipay") {
    // Only the exact string alipay chooses this branch, and any other value goes to the WeChat
    // task. The context must be an Activity, or the cast throws ClassCastException.
    paymentModel.startAlipayTask(
      context.element as Activity,
      orderResp.value!!,
      onCompleted.element,
      onFailed.element
    )
  } else {
    // The lambdas are taken out of their Refs here, so a later reassignment of a Ref does not
    // reach the running task.
    paymentModel.startWxpayTask(
      context.element as Activity,
      orderResp.value!!,
      onCompleted.element,
      onFailed.element
    )
  }
}
