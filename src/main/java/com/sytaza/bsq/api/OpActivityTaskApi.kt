/*
 * Fetches activity tasks through the shared client, either one by an id in the path or a list by
 * an activity code in the parameter map, each decoded with its matching Gson type.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

public class OpActivityTaskApi(private val client:ApiClient) {
    public var getResultType:Type = object : TypeToken<ApiResult<OpActivityTaskEntity>>() { } .getType()

    public var listResultType:Type = object : TypeToken<ApiResult<List<OpActivityTaskEntity>>>() { } .getType()

    /**
     * 获取数据
     * @param id 唯一标识ID
     */
    public suspend fun get(id:String? =null): Result<ApiResult<OpActivityTaskEntity>> {
        var urlParams = HashMap<String, Any?>()
        // A null id formats as the text "null" in the path.
        val url = String.format("/v1/pt/op_activity_task/detail/%s",id)
        return client.get(url,getResultType,urlParams)
    }

    /**
     * 根据活动编码获取活动任务列表
     * @param activityCode 活动编码
     */
    public suspend fun list(activityCode:String? =null): Result<ApiResult<List<OpActivityTaskEntity>>> {
        var urlParams = HashMap<String, Any?>()
        // The key is added even when activityCode is null.
        urlParams.put("activityCode", activityCode)
        return client.get("/v1/pt/op_activity_task/list",listResultType,urlParams)
    }

}
