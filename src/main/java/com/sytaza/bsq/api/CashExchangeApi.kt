/*
 * Wraps the two cash-exchange endpoints on the shared ApiClient. preview sends a GET with an empty
 * parameter map, and submit POSTs an optional request body.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

class CashExchangeApi(
    private val client: ApiClient
) {

    /**
     * Anonymous TypeToken subclasses keep the generic ApiResult payload type, which erasure would
     * otherwise lose at runtime.
     */
    var previewResultType =
        object : TypeToken<ApiResult<CashExchangePreview>>() {}.type

    var submitResultType =
        object : TypeToken<ApiResult<OrderExchangeCashResp>>() {}.type

    suspend fun preview(): Result<ApiResult<CashExchangePreview>> {
        val map = HashMap<String, Any>()
        val uri = "/v1/pt/cash_exchange/preview"
        return client.get(uri, previewResultType, map)
    }

    suspend fun submit(body : OrderExchangeCashReq? = null): Result<ApiResult<OrderExchangeCashResp>> {
        val uri = "/v1/pt/cash_exchange/submit"
        return client.post<OrderExchangeCashResp, OrderExchangeCashReq>(uri, submitResultType, body)
    }

}
