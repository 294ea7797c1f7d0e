// Stand-in for the CSJ ad SDK's configuration (com.bytedance.sdk.openadsdk): it only keeps what it is given.
package com.bytedance.sdk.openadsdk

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig

class TTAdConfig private constructor(val appId: String?, val appName: String?, val customController: TTCustomController?) {
    class Builder {
        private var appId: String? = null
        private var appName: String? = null
        private var controller: TTCustomController? = null

        fun appId(appId: String?) = apply { this.appId = appId }
        fun appName(appName: String?) = apply { this.appName = appName }
        /**
         * This stub drops the mediation config, the mediation switch, debug and multi-process
         * flags, which the SDK's builder puts into the config.
         */
        fun setMediationConfig(config: MediationConfig) = this
        fun useMediation(use: Boolean) = this
        fun customController(controller: TTCustomController) = apply { this.controller = controller }
        fun debug(debug: Boolean) = this
        fun supportMultiProcess(support: Boolean) = this
        fun build() = TTAdConfig(appId, appName, controller)
    }
}

/** The app's answers to the SDK's device questions. */
abstract class TTCustomController {
    open fun getDevOaid(): String? = null
    open fun getAndroidId(): String? = null
    open fun getDevImei(): String? = null
}

enum class TTAdLoadType { PRELOAD, LOAD }

class CSJAdError(val code: Int, val msg: String?)
