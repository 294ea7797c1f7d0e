/*
 * Fetches the VIP product list from the API client, passing the optional type as a request
 * parameter and parsing the reply with a Gson type token.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class VipProductApi(private var client: ApiClient) {
    /**
     * Gson needs this token to keep the generic list type.
     */
    var listResultType: Type = object : TypeToken<ApiResult<List<VipProductEntity>>>() {}.type

    suspend fun list(type: String? = null): Result<ApiResult<List<VipProductEntity>>> {
        val params = HashMap<String, String?>().apply {
            this["type"] = type
        }
        return client.get("/v1/pt/vip_product/list", listResultType, params)
    }
}
