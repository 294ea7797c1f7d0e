/*
 * Adds shared headers to each request before it goes on down the chain: global launch headers, the
 * user id and type when a principal is set, and Authorization from the stored token. Values are
 * read per request, so a refreshed token reaches later calls.
 */
package com.sytaza.bsq.api

import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求拦截器，自动添加全局请求头
 * @property userAuthorizationModel 全局用户鉴权模型
 * @property appLaunchModel 全局应用启动信息数据模型
 * @constructor
 */
class ApiTokenInterceptor(
    var userAuthorizationModel: User.AuthorizationModel,
    var appLaunchModel: App.LaunchModel
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val path = original.url.encodedPath
        // 添加header
        val requestBuilder = original.newBuilder()
            .apply {
                addGlobalHeader(this, appLaunchModel)
            }
            .apply {
                userAuthorizationModel.principal.value?.let {
                    addHeader("x-user-id", it.id)
                    addHeader("x-user-type", it.type)
                }
            }
            .apply {
                userAuthorizationModel.token.value?.let {
                    // addHeader appends, so an Authorization header already on the request is kept
                    // beside this one.
                    addHeader("Authorization", "${it.tokenType} ${it.accessToken}")
                }
            }

        return chain.proceed(requestBuilder.build())
    }
}
