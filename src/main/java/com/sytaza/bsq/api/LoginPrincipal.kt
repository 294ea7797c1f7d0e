/*
 * A login identity: type, id, name and action, plus an optional untyped profile.
 */
package com.sytaza.bsq.api

data class LoginPrincipal constructor(
    var type: String, // 类型
    var id: String, // 用户ID
    var name: String,
    var action: String,
    var profile: Any? = null,
)
