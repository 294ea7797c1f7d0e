/*
 * Builds a path and an empty parameter map for each of two activity endpoints, passing them with a
 * prebuilt Gson type to the shared client.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

public class OpActivityApi(private val client:ApiClient) {
    /**
     * The anonymous TypeToken subclass keeps the generic argument that erasure would drop.
     */
    public var getResultType:Type = object : TypeToken<ApiResult<OpActivityEntity>>() { } .getType()

    public var listResultType:Type = object : TypeToken<ApiResult<List<OpActivityEntity>>>() { } .getType()

    /**
     * 获取指定编码的活动
     */
    public suspend fun get(code:String? =null): Result<ApiResult<OpActivityEntity>> {
        var urlParams = HashMap<String, Any?>()
        // A null code formats as the text "null" in the path.
        val url = String.format("/v1/pt/op_activity/detail/%s",code)
        return client.get(url,getResultType,urlParams)
    }

    /**
     * 获取现有的活动列表
     */
    public suspend fun list(): Result<ApiResult<List<OpActivityEntity>>> {
        var urlParams = HashMap<String, Any?>()
        return client.get("/v1/pb/op_activity/list",listResultType,urlParams)
    }

}
