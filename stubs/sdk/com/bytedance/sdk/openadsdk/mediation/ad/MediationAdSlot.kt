// Stand-in for the CSJ ad SDK's mediation slot and manager: the slot keeps its extras, the manager is ready once an ad is loaded.
package com.bytedance.sdk.openadsdk.mediation.ad

class MediationAdSlot private constructor(val extras: Map<String, Any?>) {
    class Builder {
        private val extras = mutableMapOf<String, Any?>()
        fun setMuted(muted: Boolean) = this
        fun setAllowShowCloseBtn(allow: Boolean) = this
        fun setUseSurfaceView(use: Boolean) = this
        fun setExtraObject(key: String, value: Any?) = apply { extras[key] = value }
        fun build() = MediationAdSlot(extras)
    }
}

class MediationAdManager {
    var isReady = true
        private set

    fun destroy() {
        isReady = false
    }
}
