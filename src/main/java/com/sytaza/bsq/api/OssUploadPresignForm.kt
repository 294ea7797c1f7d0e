/*
 * Holds five nullable String form fields, each defaulting to null.
 */
package com.sytaza.bsq.api

data class OssUploadPresignForm(
    var accessId: String? = null,
    var name: String? = null,
    var path: String? = null,
    var policy: String? = null,
    var signature: String? = null
) : java.io.Serializable
