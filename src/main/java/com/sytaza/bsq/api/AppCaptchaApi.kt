/*
 * Wraps the shared client to request a login verification code for a phone number.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

/**
 * 验证码
 */
class AppCaptchaApi(private val client: ApiClient) {

    /**
     * 发送登录验证码
     */
    var loginResultType = object : TypeToken<ApiResult<Boolean>>() {}.type
    /**
     * A null phone is still put into the parameter map, and the Boolean answer comes back inside
     * ApiResult wrapped in Result.
     */
    suspend fun login(phone: String? = null): Result<ApiResult<Boolean>> =
        client.get("/v1/pm/app_captcha/login", loginResultType, hashMapOf("phone" to phone))

}
