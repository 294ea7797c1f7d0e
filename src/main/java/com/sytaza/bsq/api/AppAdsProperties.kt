package com.sytaza.bsq.api

import java.io.Serializable

/**
 * SDK广告配置，平台返回
 */
data class AppAdsProperties(
    /**
     * 广告appId
     */
    var appId: String? = null,

    /**
     * 全屏广告位编码
     */
    var fullCodes: List<String>? = null,

    /**
     * 激励广告位编码
     */
    var rewardCodes: List<String>? = null,

    /**
     * 开屏广告位编码
     */
    var splashCodes: List<String>? = null,
) : Serializable
