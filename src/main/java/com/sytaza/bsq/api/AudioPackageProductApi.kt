/*
 * Wraps four GET endpoints for audio package products on the shared ApiClient. Each method builds
 * a query-parameter map and passes a precomputed Gson Type, so the client can turn the JSON into
 * the generic ApiResult wrapper. The client's answer comes back as a Kotlin Result.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 有声内容接口
 * AudioPackageProductApi
 */
class AudioPackageProductApi(private var client: ApiClient) {
    /**
     * The anonymous TypeToken subclass keeps the full parameterized type, which a plain class
     * literal would lose to erasure.
     */
    var classifiesResultType: Type = object : TypeToken<ApiResult<List<KVPair>>>() {}.type
    var recommendResultType: Type =
        object : TypeToken<ApiResult<List<AudioPackageProductEntity>>>() {}.type
    /**
     * The same type as recommendResultType, but kept separately so each endpoint's parsing can
     * change on its own.
     */
    var pageResultType: Type =
        object : TypeToken<ApiResult<List<AudioPackageProductEntity>>>() {}.type
    var getResultType: Type =
        object : TypeToken<ApiResult<AudioPackageProductEntity>>() {}.type

    /**
     * 获取分类列表
     */
    suspend fun classifies(type: String? =null): Result<ApiResult<List<KVPair>>> {
        val params = HashMap<String, Any?>()
        params["type"] = type
        return client.get("/v1/pt/audio_package_product/classifies", classifiesResultType, params)
    }

    /**
     * 获取推荐
     */
    suspend fun recommend(s: String? = null): Result<ApiResult<List<AudioPackageProductEntity>>> {
        val params = HashMap<String, Any?>()
        // The argument is sent under the query key "recommend".
        params["recommend"] =s
        return client.get(
            "/v1/pt/audio_package_product/recommend",
            recommendResultType,
            params
        )
    }

    /**
     * 分页获取监听商品
     *
     * @param classifyId 类别ID
     * @return AudioPackageProductEntity列表
     */
    suspend fun page(classifyId: String? =null): Result<ApiResult<List<AudioPackageProductEntity>>> {
        val params = HashMap<String, Any?>()
        params["classifyId"] = classifyId
        return client.get(
            "/v1/pt/audio_package_product/list",
            pageResultType,
            params
        )
    }

    /**
     * 通过id获取单个监听
     *
     * @param id 商品ID
     * @return AudioPackageProductEntity
     */
    suspend fun get(id: String? =null): Result<ApiResult<AudioPackageProductEntity>> {
        // The map is left empty because the id travels in the path, filled in by the format call.
        val params = HashMap<String, Any?>()
        return client.get(
            String.format("/v1/pt/audio_package_product/detail/%s", id),
            getResultType,
            params
        )
    }
}
