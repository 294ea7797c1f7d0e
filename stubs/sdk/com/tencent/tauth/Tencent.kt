// Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves. login() keeps the
// listener; the answer comes back as an activity result, whose Intent extras openid and
// access_token onActivityResultData hands to the listener as a JSONObject; no data means onCancel.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject

class Tencent private constructor(val appId: String, val context: Context) {

    fun login(activity: Activity, scope: String, listener: IUiListener?): Int {
        Tencent.listener = listener
        return 0
    }

    companion object {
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
