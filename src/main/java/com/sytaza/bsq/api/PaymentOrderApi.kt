/*
 * Wraps the create, check and cancel payment-order endpoints over ApiClient. Create and cancel
 * send a body by POST, and check sends orderId as a GET query. Each call passes a prebuilt Gson
 * type, so the reply is read as an ApiResult of the matching payload.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PaymentOrderApi(private val client: ApiClient) {

    /**
     * Anonymous TypeToken subclasses keep the generic arguments that erasure would otherwise drop,
     * so the full reply type is still known at runtime.
     */
    var cancelResultType = object : TypeToken<ApiResult<Boolean>>() {}.type

    var checkResultType = object : TypeToken<ApiResult<OrderCreateResp>>() {}.type

    var createResultType = object : TypeToken<ApiResult<OrderCreateResp>>() {}.type

    /**
     * 创建订单
     * @param body 请求体
     */
    suspend fun create(body: OrderCreateReq? = null): Result<ApiResult<OrderCreateResp>> {
        return client.post(apiPath = "/v1/pt/payment_order/create",
            resultType = createResultType,
            body = body,
        )
    }

    /**
     * 查询订单状态
     */
    suspend fun check(orderId: String? = null): Result<ApiResult<OrderCreateResp>> {
        return client.get(apiPath = "/v1/pt/payment_order/check",
            resultType = checkResultType,
            queryParams = HashMap<String, Any?>().apply {
                // The key is set even when orderId is null, so client.get decides what happens to
                // it.
                this["orderId"] = orderId
            },
        )
    }

    /**
     * 取消订单
     */
    suspend fun cancel(body: OrderCancelReq? = null): Result<ApiResult<Boolean>> {
        return client.post(apiPath = "/v1/pt/payment_order/cancel",
            resultType = cancelResultType,
            body = body,
        )
    }
}
