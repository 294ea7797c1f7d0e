/*
 * Pairs access and upload URLs with an optional nested OssUploadPresignForm, all nullable.
 */
package com.sytaza.bsq.api

data class OssUploadPresignResult(
    var accessUrl: String? = null,
    var form: OssUploadPresignForm? = null,
    var uploadUrl: String? = null
) : java.io.Serializable
