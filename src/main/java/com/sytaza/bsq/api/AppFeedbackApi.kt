/*
 * Feedback calls on the shared client: two GET lookups return key-value lists of modules and
 * types, and a POST submits a feedback entity. Each call passes its stored TypeToken type so the
 * client can parse the generic ApiResult payload.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

class AppFeedbackApi(private val client: ApiClient) {

    /**
     * 用户反馈模块
     * @response [ApiResult] [KVPair]
     */
    var modulesResultType = object : TypeToken<ApiResult<List<KVPair>>>() {}.type
    /**
     * Passes an empty parameter map because the module list takes no inputs.
     */
    suspend fun modules(): Result<ApiResult<List<KVPair>>> =
        client.get("/v1/pt/app_feedback/config/module", modulesResultType, hashMapOf())

    /**
     * 提交用户反馈
     * @param body [AppFeedbackEntity]
     * @response [ApiResult] [Boolean]
     */
    var submitResultType = object : TypeToken<ApiResult<Boolean>>() {}.type
    /**
     * The body defaults to null and is handed to post unchanged.
     */
    suspend fun submit(body: AppFeedbackEntity? = null): Result<ApiResult<Boolean>> =
        client.post("/v1/pt/app_feedback/submit", submitResultType, body)

    /**
     * 用户反馈类型
     * @response [ApiResult] [KVPair]
     */
    var typesResultType = object : TypeToken<ApiResult<List<KVPair>>>() {}.type
    /**
     * Same shape as modules, differing only in path.
     */
    suspend fun types(): Result<ApiResult<List<KVPair>>> =
        client.get("/v1/pt/app_feedback/config/types", typesResultType, hashMapOf())

}
