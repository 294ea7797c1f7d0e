// Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves. login() keeps the
// listener and asks the QQ app to sign in (an activity started for result); the answer comes back
// as that activity's result, whose Intent extras openid and access_token onActivityResultData hands
// to the listener as a JSONObject; no data means onCancel.
package com.tencent.tauth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import org.json.JSONObject

class Tencent private constructor(val appId: String, val context: Context) {

    fun login(activity: Activity, scope: String, listener: IUiListener?): Int {
        Tencent.listener = listener
        return try {
            activity.startActivityForResult(
                Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE).putExtra("client_id", appId).putExtra("scope", scope),
                REQUEST_LOGIN
            )
            0
        } catch (e: ActivityNotFoundException) {
            listener?.onError(UiError(-1, "QQ is not installed", null))
            -1
        }
    }

    companion object {
        const val REQUEST_LOGIN = 11101
        const val ACTION_LOGIN = "com.tencent.open.agent.LOGIN"
        const val QQ_PACKAGE = "com.tencent.mobileqq"

        /** The listener of the last login, for a result that arrives without one. */
        var listener: IUiListener? = null
            private set
        var isPermissionGranted = false
            private set

        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId, context)

        @JvmStatic
        fun setIsPermissionGranted(granted: Boolean) {
            isPermissionGranted = granted
        }

        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?): Boolean {
            val target = listener ?: this.listener ?: return false
            val openid = data?.getStringExtra("openid")
            if (data == null || openid == null) {
                target.onCancel()
                return true
            }
            target.onComplete(JSONObject().put("openid", openid).put("access_token", data.getStringExtra("access_token")))
            return true
        }
    }
}

interface IUiListener {
    fun onComplete(data: Any?)
    fun onError(err: UiError?)
    fun onCancel()
    fun onWarning(warn: Int)
}

class UiError(val errorCode: Int, val errorMessage: String?, val errorDetail: String?)
