/*
 * Payload that submit and validate send; every field is nullable and defaults to null.
 */
package com.sytaza.bsq.api

data class UserBehaviorEvent(
    /**
     * 事件类型
     */
    var event: String? = null,
    /**
     * 资源
     */
    var resource: UserBehaviorResource? = null,
    /**
     * 状态
     */
    var state: Int? = null,
): java.io.Serializable
