/*
 * Holds the tokens, their lifetimes, scopes, token type and principal returned by a login or
 * refresh.
 */
package com.sytaza.bsq.api

data class LoginAuthorization(
    var accessToken: String? = null,
    var accessExpiresIn: Long? = null,
    var refreshToken: String? = null,
    var refreshExpiresIn: Long? = null,
    var principal: LoginPrincipal,

    var scopes: Array<String>? = null,
    var tokenType: String? = null
){

}
