package com.sytaza.bsq.api

import android.util.Log
import com.sytaza.bsq.context.User
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * 鉴权器，当前登录用户鉴权信息刷新
 * @property userAuthorizationModel 全局用户鉴权模型
 * @property authClient 登录接口客户端
 * @constructor
 */
class ApiTokenAuthenticator(var userAuthorizationModel: User.AuthorizationModel, var authClient: LoginClient) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // responseCount is 1 for the first 401 and 2 once a retried request has failed again.
        // Returning null then stops OkHttp from retrying.
        if(responseCount(response) >= 2){
            return null  // 不再认证
        }

        // Locking on this makes concurrent 401 responses refresh one at a time. The token is read
        // inside the lock, so a refresh that waited uses the token the one before it stored.
        synchronized(this) {
            // With no token stored (signed out) there is nothing to refresh, and the 401 stands.
            val token = userAuthorizationModel.token.value ?: return null
            Log.w("TokenAuthenticator", "${response.priorResponse}")
             val newToken = runBlocking {
                 // A successful refresh is handed to the shared model before the retry, so later
                 // requests can use it.
                 authClient.refresh(token).getOrNull()?.data.apply {
                     this?.let {
                         userAuthorizationModel.refreshToken(it)
                     }
                 }
            } ?: return null  // A failed refresh stops the retry.

            return response.request.newBuilder()
                .header("Authorization", "${newToken.tokenType} ${newToken.accessToken}")
                .build()
        }
    }

    /**
     * Walks priorResponse back to the first response in the retry chain.
     */
    fun responseCount(response: Response) : Int{
        var result = 1;
        var respond = response.priorResponse
        while(respond != null){
            result++
            respond = respond.priorResponse
        }
        return result
    }
}
