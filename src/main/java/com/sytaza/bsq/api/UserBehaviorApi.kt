/*
 * Wraps ApiClient calls to three user-behavior endpoints: fetching favorite timbres, and
 * submitting or validating a UserBehaviorEvent. Each method pairs its path with a Gson Type field
 * describing the full ApiResult shape, which lets generic payloads be parsed despite type erasure.
 * These Type fields are var and are read at call time, so changing one affects later calls.
 */
package com.sytaza.bsq.api

import java.lang.reflect.Type

/**
 * ApiClient 封装
 * 用于获取收藏音色、提交和验证用户行为事件
 */
class UserBehaviorApi(private val client: ApiClient) {
    /**
     * typeToken for GET /v1/pt/user_behavior/favorite_timbres
     */
    var favoriteTimbresResultType: Type = object : com.google.gson.reflect.TypeToken<ApiResult<List<TimbreProductEntity>>>() {}.type

    /**
     * 获取用户收藏的音色列表
     */
    suspend fun favoriteTimbres(): Result<ApiResult<List<TimbreProductEntity>>> {
        // Empty map: the favorites request sends no parameters.
        val params = hashMapOf<String, Any?>()
        return client.get<List<TimbreProductEntity>>("/v1/pt/user_behavior/favorite_timbres",
            favoriteTimbresResultType, params)
    }

    /**
     * typeToken for POST /v1/pt/user_behavior/submit
     */
    var submitResultType: Type = object : com.google.gson.reflect.TypeToken<ApiResult<Boolean>>() {}.type

    /**
     * 提交用户行为事件
     */
    suspend fun submit(body: UserBehaviorEvent?= null): Result<ApiResult<Boolean>> {
        // A null body is passed to client.post unchanged.
        return client.post<Boolean, UserBehaviorEvent>("/v1/pt/user_behavior/submit",
            submitResultType, body)
    }

    /**
     * typeToken for POST /v1/pt/user_behavior/validate
     */
    var validateResultType: Type = object : com.google.gson.reflect.TypeToken<ApiResult<Boolean>>() {}.type

    /**
     * 验证用户行为事件
     */
    suspend fun validate(body: UserBehaviorEvent?= null): Result<ApiResult<Boolean>> {
        // Same as submit except for the path and the Type field.
        return client.post<Boolean, UserBehaviorEvent>("/v1/pt/user_behavior/validate",
            validateResultType, body)
    }
}
