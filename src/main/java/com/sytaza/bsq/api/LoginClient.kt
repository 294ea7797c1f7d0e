/*
 * Builds OAuth2 token requests for the refresh, qq, wxapp and captcha grant types and sends each
 * one through submit. Submit drops null parameters, posts them as a form to oauth2/token and turns
 * the response into a Result using the shared retType. Phone numbers are AES-encrypted and then
 * Base64-encoded before they are sent. getPhoneCode posts to a separate captcha endpoint with its
 * own Boolean result type.
 */
package com.sytaza.bsq.api

import android.content.Context
import android.util.Base64
import android.util.Log
import com.sytaza.bsq.util.AESUtil
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Response

class LoginClient(
    private var context: Context,
    private var client: RetrofitClient
) {
    /**
     * The Gson TypeToken keeps the generic ApiResult<LoginAuthorization> type for toResult, and
     * every submit call shares it.
     */
    val retType = object : TypeToken<ApiResult<LoginAuthorization>>() {}.type

    /**
     * If refreshToken is null, submit drops that pair, so only grant_type is sent.
     */
    suspend fun refresh(token: LoginAuthorization): Result<ApiResult<LoginAuthorization>> {
        val params = mapOf(
            Pair("grant_type", "refresh_token"),
            Pair("refresh_token", token.refreshToken)
        )

        return submit(params)
    }

    suspend fun withQQ(code: String?, accessToken: String?): Result<ApiResult<LoginAuthorization>> {
        val params = mapOf(
            Pair("grant_type", "qq"),
            Pair("code", code),
            Pair("access_token", accessToken)
        )

        return submit(params)
    }

    suspend fun withWxapp(code: String?): Result<ApiResult<LoginAuthorization>> {
        val params = mapOf(
            Pair("grant_type", "wxapp"),
            Pair("code", code)
        )

        return submit(params)
    }

    suspend fun withPhone(phone: String, code: String?): Result<ApiResult<LoginAuthorization>> {
        val encryptPhone = AESUtil.encrypt(phone, "YOUR_AES_KEY")
        // NO_WRAP keeps the encoded value on one line, with no newline in the form field.
        val encodePhone = Base64.encodeToString(encryptPhone, Base64.NO_WRAP)
        Log.i("encodePhone", "$encodePhone")
        val params = mapOf(
            Pair("grant_type", "captcha"),
            Pair("phone", encodePhone),
            Pair("code", code)
        )

        return submit(params)
    }

    suspend fun getPhoneCode(phone: String): Result<ApiResult<Boolean>> {
        // This local value shadows the class retType because this endpoint returns
        // ApiResult<Boolean>.
        val retType = object : TypeToken<ApiResult<Boolean>>() {}.type
        val encryptPhone = AESUtil.encrypt(phone, "YOUR_AES_KEY")
        val encodePhone = Base64.encodeToString(encryptPhone, Base64.NO_WRAP)
        Log.i("encodePhone", "$encodePhone")
        val params = mapOf(Pair("phone", encodePhone))
        // Unlike submit, this call has no try/catch, so an exception from client.form reaches the
        // caller.
        val response: Response<ResponseBody> = client.form("v1/pm/app_captcha/login", params)
        return toResult(context, response, retType)
    }

    private suspend fun submit(params: Map<String, String?>): Result<ApiResult<LoginAuthorization>> {
        return try {
            // filterValues removes the null entries first, so the !! in mapValues cannot throw.
            // For example, withQQ(null, "t") sends only grant_type and access_token.
            val response = client.form("oauth2/token", params.filterValues { it != null }.mapValues { it.value!! })
            toResult(context, response, retType)
        } catch (e: Exception) {
            // Only the parameter names are logged, the values hold tokens and codes
            Log.e("ApiClient.post error", params.keys.toString())
            Result.failure(e)
        }
    }
}
