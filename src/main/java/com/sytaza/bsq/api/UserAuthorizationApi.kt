/*
 * Calls four user authorization endpoints through the shared ApiClient: destroy and logout are
 * POSTs, and principal and valid are GETs. None of them takes arguments. Each builds an empty map
 * and passes it as the body or as query parameters, returning the client's Result around a typed
 * ApiResult.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

class UserAuthorizationApi(private var client: ApiClient) {
    /**
     * Three of these four tokens describe the same ApiResult<Boolean> type, but each method reads
     * its own field.
     */
    var destroyResultType = object : TypeToken<ApiResult<Boolean>>() {}.type
    var logoutResultType = object : TypeToken<ApiResult<Boolean>>() {}.type
    var principalResultType = object : TypeToken<ApiResult<UserPrincipalEntity>>() {}.type
    var validResultType = object : TypeToken<ApiResult<Boolean>>() {}.type

    suspend fun destroy(): Result<ApiResult<Boolean>> {
        val queryParams = hashMapOf<String, String?>()
        // Here the empty map is sent as the request body, not as query parameters.
        return client.post(
            apiPath = "/v1/pt/user_authorization/destroy",
            resultType = destroyResultType,
            body = queryParams
        )
    }

    suspend fun logout(): Result<ApiResult<Boolean>> {
        val queryParams = hashMapOf<String, String?>()
        return client.post(
            apiPath = "/v1/pt/user_authorization/logout",
            resultType = logoutResultType,
            body = queryParams
        )
    }

    suspend fun principal(): Result<ApiResult<UserPrincipalEntity>> {
        val queryParams = hashMapOf<String, String?>()
        // GET calls pass the empty map as query parameters instead.
        return client.get(
            apiPath = "/v1/pt/user_authorization/principal",
            resultType = principalResultType,
            queryParams = queryParams
        )
    }

    suspend fun valid(): Result<ApiResult<Boolean>> {
        val queryParams = hashMapOf<String, String?>()
        return client.get(
            apiPath = "/v1/pt/user_authorization/valid",
            resultType = validResultType,
            queryParams = queryParams
        )
    }
}
