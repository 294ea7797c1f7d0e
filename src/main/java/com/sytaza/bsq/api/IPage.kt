/*
 * Paged result holding one page's records, with counters kept as strings.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class IPage<T>(
    var current: String? = null,
    var pages: String? = null,
    var records: List<T>? = null,
    var size: String? = null,
    var total: String? = null
) : Serializable
