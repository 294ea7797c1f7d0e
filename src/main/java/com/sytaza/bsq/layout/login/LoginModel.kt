/*
 * Signs a user in through WeChat, QQ or a phone code, then reloads the user's data. Each login
 * path sets isLoading, calls loginClient inside viewModelScope, passes a non-null result to
 * storeToken, and then clears isLoading. For QQ, startLaunchQQ must run first to install the
 * listener. The hosting activity then forwards its result to registerQQActivityResult, and the
 * listener's onComplete calls withQQActivityResult. For WeChat, startLaunchWxapp sends the auth
 * request, and the returned code is passed to registerWXActivityResult.
 */
package com.sytaza.bsq.layout.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytaza.bsq.api.LoginAuthorization
import com.sytaza.bsq.api.LoginClient
import com.sytaza.bsq.context.User
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

class LoginModel(
    var context: Context,
    var loginClient: LoginClient,
    var userAuthorizationModel: User.AuthorizationModel,
    var userProfileModel: User.ProfileModel,
    var userPaymentRightsModel: User.PaymentRightsModel,
    var userBehaviorModel: User.BehaviorModel,
    var tencentApi: Tencent,
    var wechatApi: IWXAPI,
): ViewModel() {
    /**
     * Stays null until a login call returns a result; it then holds that result's data, which can
     * itself be null. resetLoginToken sets it back to null.
     */
    var loginToken= MutableStateFlow<LoginAuthorization?>(null)
    /**
     * Is true from the start of a login call until its coroutine finishes, whether or not the call
     * produced a result.
     */
    var isLoading= MutableStateFlow<Boolean>(false)

    init {
        // Runs once per model, before any Tencent login is started.
        Tencent.setIsPermissionGranted(true)
    }
    /**
     * Is null until startLaunchQQ runs, so earlier QQ activity results are dropped.
     */
    private var tencentListener: IUiListener?=null

    fun registerQQActivityResult(requestCode: Int,
                                 resultCode: Int,
                                 data: Intent?){
        tencentListener?.let {
            Tencent.onActivityResultData(
                requestCode,
                resultCode,
                data,
                it
            )
        }
    }

    fun registerWXActivityResult(code: String){
        Log.i("withWXActivityResult", code)

        isLoading.value=true

        viewModelScope.launch {
            // getOrNull turns a failed call into null, so a failure only clears isLoading and
            // leaves loginToken unchanged.
            val result = loginClient.withWxapp(code).getOrNull()

            if (result != null) {
                storeToken(result.data)
            }

            isLoading.value = false
        }

    }

    // Saves the token, then reloads the user's profile, VIP rights and behavior data
    private suspend fun storeToken(data: LoginAuthorization?) {
        // The token is published before the user models reload, and the reloads run even when data
        // is null.
        loginToken.value = data

        data?.let {
            userAuthorizationModel.setToken(it)
        }

        userProfileModel.init()
        userPaymentRightsModel.initVip()
        userBehaviorModel.init()
    }


    fun withQQActivityResult(code: String, accessToken: String){
        isLoading.value=true

        viewModelScope.launch {
            val result = loginClient.withQQ(code, accessToken).getOrNull()

            if (result != null) {
                storeToken(result.data)
            }

            isLoading.value = false
        }
    }

    fun resetLoginToken(){
        loginToken.value=null
    }

    fun withPhone(phone: String, code: String){
        isLoading.value=true

        viewModelScope.launch {
            val result = loginClient.withPhone(phone, code).getOrNull()

            if (result != null) {
                storeToken(result.data)
            }

            isLoading.value = false
        }

    }

    fun startLaunchQQ(activity: Activity){
        tencentListener=object : IUiListener {
            override fun onComplete(data: Any?) {
                Log.i("withQQ", "onComplete " + data)
                if (data != null && data is JSONObject){
                    // The openid is passed as the code argument of withQQActivityResult.
                    val code=data.get("openid") as String
                    val accessToken=data.get("access_token") as String
                    withQQActivityResult(code, accessToken)
                }
            }
            override fun onError(err: UiError?) {
                Log.i("withQQ", "onError " + err?.errorMessage)
            }
            override fun onCancel() {
                Log.i("withQQ", "onCancel")
            }
            override fun onWarning(warn: Int) {
                Log.i("withQQ", "onWarning " + warn)
            }
        }

        // The listener is stored before login so that registerQQActivityResult can hand the SDK
        // result back to it.
        tencentApi.login(activity, "authorization_code", tencentListener)
    }

    fun startLaunchWxapp(){
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // A fresh random state is generated for every request.
        req.state = UUID.randomUUID().toString()

        wechatApi.sendReq(req)
    }

    fun shareToWX(){
        // Only opens the WeChat app; no content is sent.
        wechatApi.openWXApp()
    }

    fun shareToQQ(context: Context){
        val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mobileqq")
        // No launch intent when QQ is not installed
        intent?.let { context.startActivity(it) }
    }
}
