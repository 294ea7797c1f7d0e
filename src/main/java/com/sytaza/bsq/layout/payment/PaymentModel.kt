/*
 * Wraps order creation, status checks, cancellation and app launch for Alipay and WeChat payments,
 * on top of PaymentOrderApi. Callers first create an order with createVipPayment or createPayment,
 * then pass the returned OrderCreateResp to startAlipayTask or startWxpayTask, which read its
 * payload. Afterwards checkPayment or cancelPayment use the same order's orderId. Network failures
 * are turned into null results, not exceptions.
 */
package com.sytaza.bsq.layout.payment

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.sytaza.bsq.api.API_GSON
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.OrderCancelReq
import com.sytaza.bsq.api.OrderCreateReq
import com.sytaza.bsq.api.OrderCreateResp
import com.sytaza.bsq.api.OrderDiscountDTO
import com.sytaza.bsq.api.PaymentOrderApi
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.api.VipProductEntity
import com.sytaza.bsq.context.UnlockPayloadConfig
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.Serializable

class PaymentModel(
    var context: Context, var apiClient: ApiClient, var wechatApi: IWXAPI
) : ViewModel() {


    /**
     * Holds the WeChat fields copied one by one into PayReq in startWxpayTask; it is filled by
     * turning the order payload into JSON and parsing it back.
     */
    data class WXPayload(
        var appid: String,
        var partnerId: String,
        var prepayId: String,
        var nonceStr: String,
        var timestamp: String,
        var packageVal: String,
        var sign: String,
    ) : Serializable

    private var orderApi: PaymentOrderApi = PaymentOrderApi(apiClient)

    init {
        // Selects the Alipay SDK's online environment each time a model is built, before any
        // PayTask runs.
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
    }

    suspend fun checkPayment(order: OrderCreateResp): OrderCreateResp? {
        // getOrNull turns a failed call into null, so callers cannot tell a network error from an
        // empty reply.
        val ret = orderApi.check(order.orderId).getOrNull()
        return ret?.data
    }

    suspend fun cancelPayment(order: OrderCreateResp) {
        // Sends a fixed cancel reason together with the order id.
        val r = OrderCancelReq(order.orderId, "手动取消")
        orderApi.cancel(r)
    }

    suspend fun createVipPayment(
        selectedType: String?,
        product: VipProductEntity?
    ): OrderCreateResp? {
        val r = OrderCreateReq(
            orderAmount = product?.price,
            orderName = "开通会员:${product?.name}",
            productType = "vip",
            paymentAmount = product?.price,
            paymentType = selectedType,
            price = product?.price,
            productNo = product?.code,
            orderType = product?.type,
            quantity = 1
        )
        val ret = orderApi.create(r).getOrNull()
        return ret?.data ?: null
    }

    suspend fun createPayment(
        selectedType: String?,
        timbre: TimbreProductEntity?,
        unlockConfig: UnlockPayloadConfig?,
        isVip: Boolean
    ): OrderCreateResp? {
        // paymentAmount is left out here because the branch below sets it from the VIP flag.
        val r = OrderCreateReq(
            orderAmount = unlockConfig?.price,
            orderName = "解锁音色包:${timbre?.name}",
            productType = "timbre",
            paymentType = selectedType,
            price = unlockConfig?.price,
            productNo = timbre?.code,
            orderType = timbre?.type,
            quantity = 1
        )
        if (isVip) {
            r.discount = OrderDiscountDTO(null, "vip")
            // Example: price 30 and vipPrice 20 give discountAmount 10 and paymentAmount 20. If
            // the config or its price is null, discountAmount is null.
            r.discountAmount = if (unlockConfig == null || unlockConfig.price == null) null else
                unlockConfig.price?.subtract(unlockConfig.vipPrice)
            r.paymentAmount = unlockConfig?.vipPrice
        } else {
            r.paymentAmount = unlockConfig?.price
        }
        val ret = orderApi.create(r).getOrNull()
        return ret?.data ?: null
    }

    fun startAlipayTask(
        currentActivity: Activity,
        order: OrderCreateResp,
        onCompleted: (order: OrderCreateResp) -> Unit,
        onFailed: (resultStatus: String, memo: String) -> Unit,
    ) {
        // The pay call and both callbacks run on this new thread, so callers must switch threads
        // themselves before touching the UI.
        Thread {
            // Round-trips the payload through JSON to read it as a String. A null payload gives a
            // null order string.
            val str = order.payload?.let {
                val x = API_GSON.toJson(it)
                API_GSON.fromJson(x, String::class.java)
            }
            var alipay = PayTask(currentActivity);
            val map = alipay.payV2(str, true)
            Log.i("createAlipayTask", map.toString())
            // Only status "9000" counts as completion. Any other status, or none, goes to onFailed
            // with the SDK memo or a fixed message.
            if (map["resultStatus"] == "9000") {
                onCompleted(order)
            } else {
                onFailed(map["resultStatus"] ?: "", map["memo"] ?: "唤起支付宝失败")
            }
        }.start()
    }

    fun startWxpayTask(
        currentActivity: Activity,
        order: OrderCreateResp,
        onCompleted: (order: OrderCreateResp) -> Unit,
        onFailed: (resultStatus: String, memo: String) -> Unit,
    ) {
        val pay = order.payload?.let {
            val x = API_GSON.toJson(it)
            API_GSON.fromJson(x, WXPayload::class.java)
        }
        val req = PayReq()
        req.appId = pay?.appid
        req.sign = pay?.sign
        req.partnerId = pay?.partnerId
        req.prepayId = pay?.prepayId
        req.nonceStr = pay?.nonceStr
        req.timeStamp = pay?.timestamp
        req.packageValue = pay?.packageVal
        // onCompleted fires as soon as sendReq accepts the request, before any payment result
        // comes back.
        val success = wechatApi.sendReq(req)
        if (success) {
            onCompleted(order)
        } else {
            onFailed("", "唤起微信失败")
        }
    }
}
