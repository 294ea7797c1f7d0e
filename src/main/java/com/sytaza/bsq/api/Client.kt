package com.sytaza.bsq.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

val API_GSON: Gson = Gson().newBuilder().create()
/**
 * This copies through JSON, so only the fields Gson serializes are carried over.
 */
inline fun<reified T> Any.toDataClass(): T {
  return API_GSON.fromJson(API_GSON.toJson(this), T::class.java)
}

fun<P> toBody(params: P): RequestBody {
  return API_GSON.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
}

// Parses the body as an ApiResult; a non-true status shows its message and fails.
internal fun <V> toResult(
  context: Context,
  resp: Response<ResponseBody>,
  retType: Type,
): Result<V> {
  if(resp.isSuccessful) {
    // A successful response with no body throws here. retType must describe an ApiResult, or the
    // cast fails.
    val result = API_GSON.fromJson<V>(
      resp.body()!!.charStream(),
      retType
    ) as ApiResult<*>
    if(result.status == true) {
      return Result.success(result as V)
    } else {
      // Toasts must be shown on the main thread, and this runs on the caller's coroutine thread.
      Handler(Looper.getMainLooper()).post {
        Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
      }
      return Result.failure(RuntimeException("${result.code}:${result.msg}"))
    }
  }
  // Non-2xx responses fail without showing a toast.
  return Result.failure(RuntimeException("Request failed with status code: ${resp.code()}"))
}
