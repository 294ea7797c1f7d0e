/*
 * Reports a device-and-event record to the "api/callback" endpoint through RetrofitClient and
 * returns the reply as a Result. callback serializes the Request with toBody, posts it, then
 * parses the response with retType; any exception is logged with the request's text and returned
 * as a failure rather than thrown.
 */
package com.sytaza.bsq.api

import android.content.Context
import android.util.Log
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import okhttp3.RequestBody

class RoiClient(private var context: Context, private var client: RetrofitClient) {
    /**
     * Gson type token for ApiResult<String?>, built once per client and passed to toResult so the
     * generic argument survives type erasure during parsing.
     */
    val retType = object : TypeToken<ApiResult<String?>?>() {
    }.type

    /**
     *   回传事件
     */
    suspend fun callback(
        req: Request
    ): Result<ApiResult<String?>> {
        val context = context
        try {
            val body: RequestBody = toBody(req)
            val response = client.post("api/callback", body)
            return toResult(context, response, retType)
        } catch (e: Exception) {
            Log.e("RoiClient.post error", req.toString())
            return Result.failure(e)
        }
    }

    data class Request(
        val appId: String,
        val channel: String,
        val platform: String,
        val identity: DeviceIdentity,
        val event: Event,
        val userId: String? = null
    )


    data class DeviceIdentity(
        val oaid: String? = null,
        val androidId: String? = null,
        val idfa: String? = null,
        val Idfv: String? = null,
        val mac: String? = null
    ) : Serializable

    data class Event(val name: String, var payload: Any? = null) : Serializable

}
