/*
 * Creates a VIP order for the product at the selected index and stores the response in shared
 * Compose state. On success it starts the matching payment task, which reports through the
 * completion and failure callbacks.
 */
package com.sytaza.bsq.layout.payment

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.sytaza.bsq.api.OrderCreateResp

suspend fun handleCreatePay(
    paymentModel: PaymentModel,
    vipPageModel: VipPageModel,
    context: Context,
    onCompleted: (OrderCreateResp) -> Unit,
    onFailed: (String, String) -> Unit,
    selectedTypeState: MutableState<String>,
    selectedIdxState: MutableIntState,
    orderRespState: MutableState<OrderCreateResp?>,
    vipResultState: MutableState<Boolean>
) {
    // The selected index must lie within payments; an out-of-range index throws.
    val entity = vipPageModel.payments[selectedIdxState.intValue];
    orderRespState.value = paymentModel.createVipPayment(
        selectedTypeState.value,
        entity
    )
    // A null response stops here, so the result flag stays unchanged and no payment task starts.
    if (orderRespState.value == null) {
        return
    }

    // The flag is toggled rather than set, so each successful order creation flips it.
    vipResultState.value = !vipResultState.value

    // Any type other than "alipay" goes to startWxpayTask; context must be an Activity or the cast
    // throws.
    if  (selectedTypeState.value == "alipay") {
        paymentModel.startAlipayTask(
            context as Activity,
            orderRespState.value!!,
            onCompleted,
            onFailed
        )
    } else {
        paymentModel.startWxpayTask(
            context as Activity,
            orderRespState.value!!,
            onCompleted,
            onFailed
        )
    }
}
