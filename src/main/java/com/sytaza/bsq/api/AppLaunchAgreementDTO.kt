package com.sytaza.bsq.api

import java.io.Serializable

/**
 * App启动页协议类
 */
data class AppLaunchAgreementDTO(var aboutUrl: String? = null,
                                 var activityUrl: String? = null,
                                 var childUrl: String? = null,
                                 var collectUrl: String? = null,
                                 var privacyUrl: String? = null,
                                 var sdkUrl: String? = null,
                                 var userUrl: String? = null,
                                 var vipUrl: String? = null) : Serializable
