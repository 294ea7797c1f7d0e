/*
 * Decorates each outgoing OkHttp request by rebuilding it with extra headers: first those added by
 * addGlobalHeader from the launch model, then user headers when a principal is present, then a
 * fixed Basic Authorization header, before passing the rebuilt request down the chain.
 */
package com.sytaza.bsq.api

import android.util.Base64
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import okhttp3.Interceptor
import okhttp3.Response

class BasicTokenInterceptor(
    var userAuthorizationModel: User.AuthorizationModel,
    var appLaunchModel: App.LaunchModel
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val urlPath = request.url.encodedPath

        val builder = request.newBuilder()
        addGlobalHeader(builder, appLaunchModel)

        // With no principal value, the x-user-id and x-user-type headers are omitted entirely.
        userAuthorizationModel.principal.value?.also {
            builder.addHeader("x-user-id", it.id)
            builder.addHeader("x-user-type", it.type)
        }

        val key = "app:BASIC_AUTH_SECRET_PLACEHOLDER"
        // The fixed key string is Base64-encoded with NO_WRAP so the header value stays on one
        // line.
        builder.addHeader(
            "Authorization",
            "Basic ${Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP)}"
        )

        return chain.proceed(builder.build());
    }

}
