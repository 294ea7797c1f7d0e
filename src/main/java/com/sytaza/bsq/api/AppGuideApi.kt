/*
 * Wraps an ApiClient to fetch app guide data: get asks for one guide by id, and list asks for
 * key-value pairs, each passing a Gson TypeToken type so the generic ApiResult can be
 * deserialized.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class AppGuideApi(private var client: ApiClient) {
  var getResultType: Type =
    object : TypeToken<ApiResult<AppGuideEntity>>() {
    }.type

  var listResultType: Type =
    object : TypeToken<ApiResult<List<KVPair>>>() {
    }.type

  /**
   * @param id 主键
   */
  suspend fun get(
    id: String? = null,
  ): Result<ApiResult<AppGuideEntity>> {
    var params = HashMap<String, Any>()
    // A null id is formatted as the text "null" in the path.
    val path  = String.format("/v1/pt/app_guide/detail/%s", id)
    return client.get(path, getResultType, params)
  }

  suspend fun list(
  ): Result<ApiResult<List<KVPair>>> {
    var params = HashMap<String, Any>()
    val path  = "/v1/pt/app_guide/list"
    return client.get(path, listResultType, params)
  }

}
