// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: no network and
// no real ad; init and start succeed, and the ads it hands out report through the caller's listeners.
package com.bytedance.sdk.openadsdk

import android.content.Context

object TTAdSdk {
    var config: TTAdConfig? = null
        private set

    interface Callback {
        fun success()
        fun fail(code: Int, message: String?)
    }

    @JvmStatic
    fun init(context: Context, config: TTAdConfig) {
        this.config = config
    }

    @JvmStatic
    fun start(callback: Callback) {
        if (config != null) callback.success() else callback.fail(4000, "TTAdSdk.init was not called")
    }

    @JvmStatic
    fun getAdManager(): TTAdManager = TTAdManager()
}

class TTAdManager {
    fun requestPermissionIfNecessary(context: Context) {}

    fun createAdNative(context: Context): TTAdNative = TTAdNative(context)
}
