package com.sytaza.bsq.api

import java.io.Serializable

/**
 * 引导相关内容
 */
data class AppGuideEntity(var attach: Any? = null,
                          var content: String? = null,
                          var createdAt: String? = null,
                          var createdBy: String? = null,
                          var delFlag: Boolean? = null,
                          var enableFlag: Boolean? = null,
                          var id: String? = null,
                          var module: String? = null,
                          var title: String? = null,
                          var updatedAt: String? = null,
                          var updatedBy: String? = null) : Serializable
