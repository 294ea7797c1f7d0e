/*
 * Request body for the sign-in POST; both fields are nullable strings that default to null.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class UserSignForm(
    var action: String? = null,
    var date: String? = null
) : Serializable
