/*
 * Wraps three cash-order endpoints on ApiClient: listing cash options (optionally filtered by
 * isp), creating an order, and fetching the current order. Each call passes the client a path plus
 * a Type field built from a Gson TypeToken, so the generic ApiResult payload can be rebuilt
 * despite type erasure.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class CashOrderApi(
  private val client: ApiClient,
) {
  var optionsResultType: Type = object: TypeToken<ApiResult<List<CashOption>>>(){}.type

  suspend fun options(isp: String? = null): Result<ApiResult<List<CashOption>>> {
    val params = hashMapOf<String, Any?>(
      "isp" to isp
    )
    return client.get("/v1/pt/cash_order/options", optionsResultType, params)
  }

  var createResultType: Type = object: TypeToken<ApiResult<Boolean>>(){}.type

  suspend fun create(body: CashOrderCreateReq? = null): Result<ApiResult<Boolean>> {
    return client.post("/v1/pt/cash_order/create", createResultType, body)
  }

  var currentResultType: Type = object: TypeToken<ApiResult<CashOrderCreateResp>>(){}.type

  suspend fun current(): Result<ApiResult<CashOrderCreateResp>> {
    // No arguments are needed, so an empty map is posted as the body.
    val body = hashMapOf<String, Any?>()
    return client.post("/v1/pt/cash_order/current", currentResultType, body)
  }
}
