/*
 * Registers the app's HTTP stack in Koin as singletons: one shared logger, two token interceptors,
 * one authenticator and four Retrofit clients. Each client has its own OkHttp client, base path
 * and interceptor chain. Context and User.AuthorizationModel come from the same container, so they
 * must be registered before any client is first resolved.
 */
package com.sytaza.bsq.api

import android.content.Context
import com.sytaza.bsq.BuildConfig
import com.sytaza.bsq.context.User
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * The backend's address, the vendor's by default; a run or a test points the app elsewhere with
 * the system property bsq.api (e.g. -Dbsq.api=http://127.0.0.1:8080/).
 */
val API_BASE: String get() = System.getProperty("bsq.api") ?: "https://api.vendor.example/"

/**
 * Koin creates these singletons on first get, so API_BASE is read once per client, when that
 * client is first requested; later changes to the property do not reach it.
 */
var APIModule = module {
    // One logger is shared by every client. Bodies carry tokens and codes, so only a debug build
    // logs them; a release build logs nothing.
    single { HttpLoggingInterceptor().apply { level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE } }
    // 登录Token拦截器
    single { ApiTokenInterceptor(get(), get()) }
    // 基础Token拦截器
    single { BasicTokenInterceptor(get(), get()) }
    // 用户授权客户端
    single<LoginClient> {
        val logger = get<HttpLoggingInterceptor>()
        val basic = get<BasicTokenInterceptor>()
        val context = get<Context>()
        val authorization = get<User.AuthorizationModel>()
        // Each client builds its own HttpResponseInterceptor, while the logger and token
        // interceptors are shared singletons.
        val response = HttpResponseInterceptor(context, authorization, true)
        // OkHttp runs application interceptors in the order added, so the logger sees each request
        // before the others touch it, and the response interceptor wraps the basic-token step and
        // whatever it returns.
        val client = OkHttpClient().newBuilder()
            .addInterceptor(logger)
            .addInterceptor(response)
            .addInterceptor(basic)
            .build()
        // The path segment is appended directly after API_BASE, so the property value must end
        // with a slash.
        Retrofit.Builder()
            .client(client)
            .baseUrl("${API_BASE}service/")
            .build()
            .create(RetrofitClient::class.java)
            .run { LoginClient(androidContext(), this) }
    }
    // 用户授权验证器
    single { ApiTokenAuthenticator(get(), get()) }
    // 通用API客户端
    single {
        val logger = get<HttpLoggingInterceptor>()
        val context = get<Context>()
        val authorization = get<User.AuthorizationModel>()
        val response = HttpResponseInterceptor(context, authorization, true)
        val param = get<ApiTokenInterceptor>()
        val authenticator = get<ApiTokenAuthenticator>()
        // Here the token interceptor runs before the response interceptor, and OkHttp consults the
        // authenticator when a response comes back 401 to build a retried request.
        val client = OkHttpClient().newBuilder()
            .addInterceptor(logger)
            .addInterceptor(param)
            .addInterceptor(response)
            .authenticator(authenticator)
            .build()
        Retrofit.Builder()
            .client(client)
            .baseUrl("${API_BASE}service/")
            .build()
            .create(RetrofitClient::class.java)
            .run { ApiClient(androidContext(), this) }
    }
    // 音频API客户端
    single {
        val logger = get<HttpLoggingInterceptor>()
        val context = get<Context>()
        val authorization = get<User.AuthorizationModel>()
        val response = HttpResponseInterceptor(context, authorization, true)
        val apiToken = get<ApiTokenInterceptor>()
        // The chain matches the general client's but has no authenticator, so OkHttp makes no
        // retry on a 401.
        val client = OkHttpClient().newBuilder()
            .addInterceptor(logger)
            .addInterceptor(apiToken)
            .addInterceptor(response)
            .build()
        Retrofit.Builder()
            .client(client)
            .baseUrl("${API_BASE}audio/")
            .build()
            .create(RetrofitClient::class.java)
            .run { AudioClient(this) }
    }
    // ROI客户端
    single {
        // The ROI client has no response interceptor, so its replies skip HttpResponseInterceptor.
        val logger = get<HttpLoggingInterceptor>()
        val basic = get<BasicTokenInterceptor>()
        val client = OkHttpClient().newBuilder()
            .addInterceptor(logger)
            .addInterceptor(basic)
            .build()
        Retrofit.Builder()
            .client(client)
            .baseUrl("${API_BASE}roi/")
            .build()
            .create(RetrofitClient::class.java)
            .run { RoiClient(androidContext(), this) }
    }

}
