package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

/**
 * Each method sends a GET to one user_power endpoint and returns ApiClient's Result as is, with no
 * mapping here.
 */
class UserPowerApi(private val client: ApiClient) {
    /**
     * Duration and both counts are decoded as String inside ApiResult, not as numbers.
     */
    suspend fun duration(): Result<ApiResult<String>> {
        val params: MutableMap<String, Any?> = HashMap()
        return client.get("/v1/pt/user_power/duration", durationResultType, params)
    }

    suspend fun audioCount(): Result<ApiResult<String>> {
        val params: MutableMap<String, Any?> = HashMap()
        return client.get("/v1/pt/user_power/audio/count", audioCountResultType, params)
    }

    suspend fun timbreCount(): Result<ApiResult<String>> {
        val params: MutableMap<String, Any?> = HashMap()
        return client.get("/v1/pt/user_power/timbre/count", timbreCountResultType, params)
    }

    suspend fun vip(): Result<ApiResult<UserVipRecord>> {
        val params: MutableMap<String, Any?> = HashMap()
        return client.get("/v1/pt/user_power/vip", vipResultType, params)
    }

    /**
     * state defaults to null but is still put in the query map; ApiClient.get decides how a null
     * entry is sent.
     */
    suspend fun audioList(state: Int? = null): Result<ApiResult<List<AudioPackageProductEntity>>> {
        val params: MutableMap<String, Any?> = HashMap()
        params["state"] = state
        return client.get("/v1/pt/user_power/audio/list", audioListResultType, params)
    }

    suspend fun timbreList(state: Int? = null): Result<ApiResult<List<TimbreProductEntity>>> {
        val params: MutableMap<String, Any?> = HashMap()
        params["state"] = state
        return client.get("/v1/pt/user_power/timbre/list", timbreListResultType, params)
    }

    suspend fun hasGranted(resourceId: String? = null, resourceType: String? = null
    ): Result<ApiResult<Boolean>> {
        val params: MutableMap<String, Any?> = HashMap()
        params["resourceId"] = resourceId
        params["resourceType"] = resourceType
        return client.get("/v1/pt/user_power/has_granted", hasGrantedResultType, params)
    }

    /**
     * An anonymous TypeToken subclass keeps the generic arguments that erasure would drop, so Gson
     * can build typed lists and payloads.
     */
    var durationResultType = object : TypeToken<ApiResult<String>>() {}.type
    var audioCountResultType = object : TypeToken<ApiResult<String>>() {}.type
    var timbreCountResultType = object : TypeToken<ApiResult<String>>() {}.type
    var vipResultType = object : TypeToken<ApiResult<UserVipRecord>>() {}.type
    var audioListResultType = object :
        TypeToken<ApiResult<List<AudioPackageProductEntity>>>() {}.type
    var timbreListResultType = object :
        TypeToken<ApiResult<List<TimbreProductEntity>>>() {}.type
    var hasGrantedResultType = object : TypeToken<ApiResult<Boolean>>() {}.type
}
