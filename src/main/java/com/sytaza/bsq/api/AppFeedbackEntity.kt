package com.sytaza.bsq.api

import java.io.Serializable

/**
 * AppFeedback
 */
data class AppFeedbackEntity (
  var attach: Any? = null,
  /** 内容  */
  var content: String? = null,
  var createdAt: String? = null,
  var createdBy: String? = null,
  var delFlag: Boolean? = null,
  /** 主键  */
  var id: String? = null,
  /** 反馈模块  */
  var module: String? = null,
  /** 回复内容  */
  var replyContent: Any? = null,
  var replyType: String? = null,
  /** 状态  */
  var state: Int? = null,
  /** 反馈类型  */
  var type: String? = null,
  var updatedAt: String? = null,
  var updatedBy: String? = null,
  /** 反馈人  */
  var userId: String? = null
) : Serializable
