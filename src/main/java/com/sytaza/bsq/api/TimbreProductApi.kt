/*
 * Wraps the timbre product endpoints: each suspend method fills a parameter map and issues a GET
 * through the shared ApiClient. It passes a Type token so the client can decode the response into
 * an ApiResult wrapper. The token fields are built once per instance and reused on every call.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.HashMap

class TimbreProductApi(private val client: ApiClient) {
    /**
     * TypeToken keeps the generic argument at runtime; a plain class literal would lose
     * TimbreProductEntity to erasure.
     */
    var getResultType: Type = object : TypeToken<ApiResult<TimbreProductEntity>>() {}.type
    suspend fun get(
        id: String? = null

    ): Result<ApiResult<TimbreProductEntity>> {
        val params = HashMap<String, Any?>()

        // The id goes into the path, not the params map; a null id is interpolated as the text
        // null.
        return client.get("/v1/pt/timbre_product/detail/${id}", getResultType, params)
    }

    var pageResultType: Type =
        object : TypeToken<ApiResult<List<TimbreProductEntity>>>() {}.type
    suspend fun page(
        classifyId: String? = null,
        type: String? = null

    ): Result<ApiResult<List<TimbreProductEntity>>> {
        val params = HashMap<String, Any?>()
        // The keys are stored even when their argument is null.
        params["classifyId"] = classifyId
        params["type"] = type

        return client.get("/v1/pt/timbre_product/list", pageResultType, params)
    }

    var classifiesResultType: Type = object : TypeToken<ApiResult<List<KVPair>>>() {}.type
    suspend fun classifies(
        type: String? = null

    ): Result<ApiResult<List<KVPair>>> {
        val params = HashMap<String, Any?>()
        params["type"] = type

        return client.get("/v1/pt/timbre_product/classifies", classifiesResultType, params)
    }

    /**
     * This holds the same list-of-KVPair type as classifiesResultType, kept as its own field.
     */
    var emotionsResultType: Type = object : TypeToken<ApiResult<List<KVPair>>>() {}.type
    suspend fun emotions(
        type: String? = null

    ): Result<ApiResult<List<KVPair>>> {
        val params = HashMap<String, Any?>()
        params["type"] = type

        return client.get("/v1/pt/timbre_product/emotions", emotionsResultType, params)
    }

    var recommendResultType: Type =
        object : TypeToken<ApiResult<List<TimbreProductEntity>>>() {}.type
    suspend fun recommend(
        recommend: String? = null,
        type: String? = null

    ): Result<ApiResult<List<TimbreProductEntity>>> {
        val params = HashMap<String, Any?>()
        params["recommend"] = recommend
        params["type"] = type

        return client.get("/v1/pt/timbre_product/recommend", recommendResultType, params)
    }
}
