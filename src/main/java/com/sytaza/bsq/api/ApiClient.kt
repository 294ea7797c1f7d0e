package com.sytaza.bsq.api

import android.content.Context
import android.util.Log
import java.lang.reflect.Type

/**
 * Typed calls over RetrofitClient. Paths are written from the root ("/v1/..."), and are resolved
 * under the base address (".../service/"), so the leading slash is dropped.
 */
class ApiClient(private var context: Context, private var client: RetrofitClient) {

    suspend fun <T> get(apiPath: String, resultType: Type, queryParams: Map<String, Any?>): Result<ApiResult<T>> {
        return try {
            val query = queryParams.filterValues { it != null }.mapValues { it.value!! }
            toResult(context, client.get(apiPath.removePrefix("/"), query), resultType)
        } catch (e: Exception) {
            Log.e("ApiClient.get error", apiPath)
            Result.failure(e)
        }
    }

    suspend fun <T, B> post(apiPath: String, resultType: Type, body: B?): Result<ApiResult<T>> {
        return try {
            toResult(context, client.post(apiPath.removePrefix("/"), toBody(body)), resultType)
        } catch (e: Exception) {
            Log.e("ApiClient.post error", apiPath)
            Result.failure(e)
        }
    }
}
