/*
 * Wraps four GET endpoints: the user's token and wallet balances, and their paged transaction
 * records. Each method builds a parameter map and passes it, with a path and a prebuilt Gson type,
 * to ApiClient.get. The type held in each field must match the generic argument of that call,
 * since it tells the client how to parse the ApiResult envelope.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.math.BigDecimal

class UserAccountApi(
  private val client: ApiClient
) {
  /**
   * The anonymous TypeToken subclass keeps the full generic type, such as ApiResult<BigDecimal>,
   * which a plain class literal would lose to erasure.
   */
  var tokenResultType =
    object : TypeToken<ApiResult<BigDecimal>>() {}.type
  var tokenPageResultType =
    object : TypeToken<ApiResult<IPage<UserAccountDetailRecord>>>() {}.type
  var walletResultType =
    object : TypeToken<ApiResult<BigDecimal>>() {}.type
  var walletPageResultType =
    object : TypeToken<ApiResult<IPage<UserAccountDetailRecord>>>() {}.type

  suspend fun token(): Result<ApiResult<BigDecimal>> {
    val params = hashMapOf<String, Any?>(
    )
    return client.get<BigDecimal>(
      "/v1/pt/user_account/token/amount",
      tokenResultType,
      params
    )
  }

  suspend fun tokenPage(
    current: Int? = null,
    pageSize: Int? = null
  ): Result<ApiResult<IPage<UserAccountDetailRecord>>> {
    // Both keys always go into the map, even when null; how ApiClient handles null values decides
    // whether they are sent.
    val params = hashMapOf<String, Any?>(
      "current" to current,
      "pageSize" to pageSize
    )
    return client.get<IPage<UserAccountDetailRecord>>(
      "/v1/pt/user_account/token/page",
      tokenPageResultType,
      params
    )
  }

  suspend fun wallet(): Result<ApiResult<BigDecimal>> {
    val params = hashMapOf<String, Any?>(
    )
    return client.get<BigDecimal>(
      "/v1/pt/user_account/wallet/amount",
      walletResultType,
      params
    )
  }

  suspend fun walletPage(
    current: Int? = null,
    pageSize: Int? = null
  ): Result<ApiResult<IPage<UserAccountDetailRecord>>> {
    val params = hashMapOf<String, Any?>(
      "current" to current,
      "pageSize" to pageSize
    )
    return client.get<IPage<UserAccountDetailRecord>>(
      "/v1/pt/user_account/wallet/page",
      walletPageResultType,
      params
    )
  }
}
