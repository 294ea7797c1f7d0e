// Stand-in for the CSJ ad SDK's ad request (com.bytedance.sdk.openadsdk.AdSlot): it only keeps what it is given.
package com.bytedance.sdk.openadsdk

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot

class AdSlot private constructor(
    val codeId: String?,
    val userId: String?,
    val rewardName: String?,
    val rewardAmount: Int,
    val adCount: Int,
) {
    class Builder {
        private var codeId: String? = null
        private var userId: String? = null
        private var rewardName: String? = null
        private var rewardAmount = 0
        private var adCount = 1

        fun setCodeId(codeId: String?) = apply { this.codeId = codeId }
        fun setUserID(userId: String?) = apply { this.userId = userId }
        /**
         * This stub drops orientation, load type, auto-play and the mediation slot, which the
         * SDK's AdSlot keeps for the request.
         */
        fun setOrientation(orientation: Int) = this
        fun setRewardName(name: String?) = apply { rewardName = name }
        fun setRewardAmount(amount: Int) = apply { rewardAmount = amount }
        fun setAdCount(count: Int) = apply { adCount = count }
        fun setAdLoadType(type: TTAdLoadType) = this
        fun setIsAutoPlay(autoPlay: Boolean) = this
        fun setMediationAdSlot(slot: MediationAdSlot) = this
        fun build() = AdSlot(codeId, userId, rewardName, rewardAmount, adCount)
    }
}
