// Stand-in for the CSJ reward video (com.bytedance.sdk.openadsdk.TTRewardVideoAd): showing it plays
// nothing; it reports show, completion and the reward, then the close a moment later, on the main thread.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdManager

class TTRewardVideoAd(private val rewardName: String?, private val rewardAmount: Int) {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(p0: Boolean, p1: Int, p2: String?, p3: Int, p4: String?)
        fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, bundle: Bundle?)
        fun onSkippedVideo()
    }

    val mediationManager = MediationAdManager()
    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener?) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) {
        val main = Handler(Looper.getMainLooper())
        main.post {
            val l = listener ?: return@post
            l.onAdShow()
            l.onVideoComplete()
            @Suppress("DEPRECATION")
            l.onRewardVerify(true, rewardAmount, rewardName, 0, null)
            l.onRewardArrived(true, 0, Bundle().apply {
                putString("reward_name", rewardName)
                putInt("reward_amount", rewardAmount)
            })
        }
        // the viewer closes the ad a moment after the reward
        main.postDelayed({ listener?.onAdClose() }, CLOSE_MILLIS)
    }

    companion object {
        const val CLOSE_MILLIS = 1000L
    }
}
