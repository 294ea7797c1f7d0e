/*
 * Wraps two user activity task endpoints on the shared ApiClient. completed posts an optional form
 * and records fetches task records for an activity code. Each returns the client's Result around a
 * typed ApiResult.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

class UserActivityLogApi(private var client: ApiClient) {
    /**
     * These anonymous TypeToken subclasses keep the generic arguments at runtime. The client
     * therefore gets the full parameterized type rather than an erased ApiResult.
     */
    var completedResultType = object : TypeToken<ApiResult<OpActivityTaskCompletedResult>>() {}.type
    var recordsResultType = object : TypeToken<ApiResult<List<UserActivityTaskRecord>>>() {}.type

    suspend fun completed(
        body: OpActivityTaskForm? = null,
    ): Result<ApiResult<OpActivityTaskCompletedResult>> {
        return client.post(
            apiPath = "/v1/pt/user_activity_task/completed",
            resultType = completedResultType,
            body = body,
        )
    }

    suspend fun records(
        activityCode: String? = null,
    ): Result<ApiResult<List<UserActivityTaskRecord>>> {
        val queryParams = hashMapOf<String, String?>()
        // A null activityCode is still stored as a key with a null value.
        queryParams["activityCode"] = activityCode
        return client.get(
            apiPath = "/v1/pt/user_activity_task/records",
            resultType = recordsResultType,
            queryParams = queryParams
        )
    }
}
