/*
 * Fetches the sign-config list with a GET and an empty parameter map, and passes a TypeToken so
 * ApiClient can deserialize the list inside ApiResult.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

class AppSignConfigApi(private val client: ApiClient) {

  var listResultType = object : TypeToken<ApiResult<List<AppSignConfigDTO>>>() {}.type

  suspend fun list(): Result<ApiResult<List<AppSignConfigDTO>>> {
    val params = HashMap<String, Any?>()
    return client.get(
      "/v1/pt/app_sign_config/list",
      listResultType,
      params,
    )
  }
}
