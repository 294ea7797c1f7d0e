// Stand-in for the CSJ ad SDK's mediation configuration: nothing to mediate here.
package com.bytedance.sdk.openadsdk.mediation.init

class MediationConfig {
    class Builder {
        fun setOpensdkVer(version: String) = this
        fun setOpenAdnTest(test: Boolean) = this
        fun build() = MediationConfig()
    }
}
