/*
 * Reads the current user's entitlements: a usage duration, audio and timbre counts, VIP record,
 * owned audio packages and timbres, and a grant check for one resource. Each suspend method builds
 * a fresh query map, fills any optional filters, and passes the path, the map and a prebuilt Gson
 * Type to client.get. The Type fields are set when the instance is constructed, so they are ready
 * before any call.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

class UserPowerApi(private val client: ApiClient) {
    /**
     * Duration, audioCount and timbreCount all decode their payload as a String, not a number.
     */
    suspend fun duration(): Result<ApiResult<String>> {
        val _q: MutableMap<String, Any?> = HashMap()
        return client.get("/v1/pt/user_power/duration", durationResultType, _q)
    }

    suspend fun audioCount(): Result<ApiResult<String>> {
        val _q: MutableMap<String, Any?> = HashMap()
        return client.get("/v1/pt/user_power/audio/count", audioCountResultType, _q)
    }

    suspend fun timbreCount(): Result<ApiResult<String>> {
        val _q: MutableMap<String, Any?> = HashMap()
        return client.get("/v1/pt/user_power/timbre/count", timbreCountResultType, _q)
    }

    suspend fun vip(): Result<ApiResult<UserVipRecord>> {
        val _q: MutableMap<String, Any?> = HashMap()
        return client.get("/v1/pt/user_power/vip", vipResultType, _q)
    }

    suspend fun audioList(state: Int? = null): Result<ApiResult<List<AudioPackageProductEntity>>> {
        val _q: MutableMap<String, Any?> = HashMap()
        // The key is stored even when state is null, so client.get decides how a null filter is
        // encoded.
        _q["state"] = state
        return client.get("/v1/pt/user_power/audio/list", audioListResultType, _q)
    }

    suspend fun timbreList(state: Int? = null): Result<ApiResult<List<TimbreProductEntity>>> {
        val _q: MutableMap<String, Any?> = HashMap()
        _q["state"] = state
        return client.get("/v1/pt/user_power/timbre/list", timbreListResultType, _q)
    }

    suspend fun hasGranted(resourceId: String? = null, resourceType: String? = null
    ): Result<ApiResult<Boolean>> {
        val _q: MutableMap<String, Any?> = HashMap()
        // Both keys are always put in the map, even when null.
        _q["resourceId"] = resourceId
        _q["resourceType"] = resourceType
        return client.get("/v1/pt/user_power/has_granted", hasGrantedResultType, _q)
    }

    /**
     * Anonymous TypeToken subclasses keep generic arguments that erasure would otherwise lose,
     * such as the List<TimbreProductEntity> in timbreListResultType. These are vars, so
     * reassigning one changes how its endpoint's response is decoded.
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
