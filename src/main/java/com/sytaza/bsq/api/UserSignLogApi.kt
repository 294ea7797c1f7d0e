/*
 * Wraps three sign-in endpoints on the given ApiClient: sign posts a UserSignForm, while weekOfAll
 * and weekOfDay send GETs with an empty parameter map. Each method reads its Gson type from a
 * mutable property at call time, so reassigning that property changes how the reply is decoded.
 * weekOfDay decodes a list of UserSignRecord; the other two decode a Boolean.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

/**
 * 用户签到api业务
 */
class UserSignLogApi(private val client: ApiClient) {
    // /v1/pt/user_sign_log/sign 用户签到
    var signResultType = object : TypeToken<ApiResult<Boolean>>() {}.type
    /**
     * 用户签到
     * @param body [UserSignForm]
     */
    suspend fun sign(body: UserSignForm? = null): Result<ApiResult<Boolean>> {
        val method = "/v1/pt/user_sign_log/sign"
        // 签到返回的类型
        val resultType = this.signResultType
        // post
        return client.post(method, resultType, body)
    }
    // /v1/pt/user_sign_log/weekOfAll 用户签到详情
    var weekOfAllResultType = object : TypeToken<ApiResult<Boolean>>() {}.type

    /**
     * 用户签到记录-周的
     */
    suspend fun weekOfAll(): Result<ApiResult<Boolean>> {
        val method = "/v1/pt/user_sign_log/weekOfAll"
        // 参数
        val params: HashMap<String, Any> = HashMap()
        // 签到返回的类型
        val resultType = this.weekOfAllResultType
        // get
        return client.get(method, resultType, params)
    }

    // /v1/pt/user_sign_log/weekOfDay 本周每日签到记录
    var weekOfDayResultType =
        object : TypeToken<ApiResult<List<UserSignRecord>>>() {}.type

    /**
     * Returns one UserSignRecord per day, each with nullable flags and a string date.
     */
    suspend fun weekOfDay(): Result<ApiResult<List<UserSignRecord>>> {
        val method = "/v1/pt/user_sign_log/weekOfDay"
        // 参数
        val params: HashMap<String, Any> = HashMap()
        // 签到返回的类型
        val resultType = this.weekOfDayResultType
        // get
        return client.get(method, resultType, params)
    }

}
