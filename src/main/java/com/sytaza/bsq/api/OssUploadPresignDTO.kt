/*
 * Groups nullable presigned-upload settings, including a nested file object; each field defaults
 * to null.
 */
package com.sytaza.bsq.api

data class OssUploadPresignDTO(
    var contentType: String? = null,
    var expiration: Int? = null,
    var file: OSSUploadFileDTO? = null,
    var method: String? = null,
    var mode: String? = null,
    var path: String? = null,
    var permission: String? = null
) : java.io.Serializable
