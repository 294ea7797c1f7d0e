/*
 * Fetches app banners through the client's GET, optionally filtered by type, and parses the reply
 * with a reusable Gson type token.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * banner 接口
 * @property client ApiClient
 * @constructor
 */
class AppBannerApi(private val client: ApiClient) {

    /**
     * Built once so the generic list type survives erasure when the response is parsed.
     */
    var listResultType: Type = object : TypeToken<ApiResult<List<AppBannerEntity>>>() {}.type

    /**
     * 按类型获取 banner 列表
     */
    suspend fun list(
        type: String? = null,
    ): Result<ApiResult<List<AppBannerEntity>>> {
        val params = HashMap<String, String?>().also {
            it["type"] = type
        }
        return client.get("/v1/pb/app_banner/list", listResultType, params)
    }


}
