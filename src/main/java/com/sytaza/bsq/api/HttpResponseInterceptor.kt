/*
 * Checks every HTTP response after it returns. For a failed response it toasts and logs a message
 * picked by status code, if toast is on. A 403 resets the user's authorization model whether toast
 * is on or off. The response is always returned unchanged.
 */
package com.sytaza.bsq.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.sytaza.bsq.context.User
import okhttp3.Interceptor
import okhttp3.Response

class HttpResponseInterceptor(
    var context: Context,
    var userAuthorizationModel: User.AuthorizationModel,
    var toast: Boolean = true,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val path = request.url.encodedPath
        val response = chain.proceed(request)
        if (!response.isSuccessful && toast) {
            val message = if (response.code == 403) {
                "登录已过期，请重新登录"
            } else if (response.code == 429) {
                "请求过于频繁，请稍后再试"
            } else {
                "网络错误 ${response.message}"
            }
            // Toasts must be shown on the main thread, but intercept may run on a network thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            Log.e("网络错误[${response.code}]", "${path}：${message}")
        }
        if (response.code == 403) {
            userAuthorizationModel.reset()
        }
        return response
    }
}
