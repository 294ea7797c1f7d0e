/*
 * Serializable label-value pair with an optional description; every field is nullable.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class KVPair(
    var description: String? = null,
    var label: String? = null,
    var value: String? = null
) : Serializable
