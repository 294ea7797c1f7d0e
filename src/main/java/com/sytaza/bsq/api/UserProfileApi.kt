/*
 * Posts an optional UserPrincipalEntity to the profile update path through ApiClient, and decodes
 * the reply as ApiResult<Boolean> with a stored Gson type.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

/**
 * 用户账户api业务
 */
class UserProfileApi(private val client: ApiClient) {
    // /v1/pt/user_profile/update 更新用户账户信息
    var updateResultType = object : TypeToken<ApiResult<Boolean>>() {}.type

    // 用户账户信息
    suspend fun update(body: UserPrincipalEntity? = null): Result<ApiResult<Boolean>> {
        val method = "/v1/pt/user_profile/update"
        // The type is read from the var on every call, so reassigning it changes how the reply is
        // decoded.
        val resultType = updateResultType
        // post
        return client.post(method, resultType, body)
    }
}
