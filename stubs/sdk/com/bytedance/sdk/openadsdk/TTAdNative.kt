// Stand-in for the CSJ ad SDK's loader (com.bytedance.sdk.openadsdk.TTAdNative): it loads no ad from
// anywhere; a splash ad and a reward video are made on the spot and reported on the main thread.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class TTAdNative(private val context: Context) {
    interface CSJSplashAdListener {
        fun onSplashLoadSuccess(ad: CSJSplashAd?)
        fun onSplashLoadFail(error: CSJAdError?)
        fun onSplashRenderSuccess(ad: CSJSplashAd?)
        fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, err: String)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd)
        fun onRewardVideoCached()
        fun onRewardVideoCached(ad: TTRewardVideoAd)
    }

    private val main = Handler(Looper.getMainLooper())

    fun loadSplashAd(slot: AdSlot, listener: CSJSplashAdListener, timeout: Int) {
        // Nothing is fetched and the timeout is ignored: a ready ad is posted at once, with load
        // and render success together, where the SDK loads over the network.
        main.post {
            if (TTAdSdk.config == null) return@post listener.onSplashLoadFail(CSJAdError(4000, "not initialised"))
            if (slot.codeId.isNullOrEmpty()) return@post listener.onSplashLoadFail(CSJAdError(40006, "no code id"))
            val ad = CSJSplashAd(context)
            listener.onSplashLoadSuccess(ad)
            listener.onSplashRenderSuccess(ad)
        }
    }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) {
        main.post {
            if (TTAdSdk.config == null) return@post listener.onError(4000, "not initialised")
            val ad = TTRewardVideoAd(slot.rewardName, slot.rewardAmount)
            listener.onRewardVideoAdLoad(ad)
            listener.onRewardVideoCached()
            listener.onRewardVideoCached(ad)
        }
    }
}
