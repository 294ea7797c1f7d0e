/*
 * Wraps the create and preview POST endpoints, handing the shared client each call's path, a Gson
 * type token for its generic ApiResult, and an optional body.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

// 路径前缀：/v1/pt/exchange_order
class ExchangeOrderApi(private val client: ApiClient) {

    var createResultType = object : TypeToken<ApiResult<OrderCreateResp>>() {}.type

    suspend fun create(body: OrderCreateReq? = null): Result<ApiResult<OrderCreateResp>> =
        client.post("/v1/pt/exchange_order/create", createResultType, body)

    var previewResultType = object : TypeToken<ApiResult<TokenExchangePreview>>() {}.type

    /**
     * Takes the same request type as create.
     */
    suspend fun preview(body: OrderCreateReq? = null): Result<ApiResult<TokenExchangePreview>> =
        client.post("/v1/pt/exchange_order/preview", previewResultType, body)

}
