/*
 * Holds the optional name, size, type and uid of an uploaded file, as a Serializable value.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class OSSUploadFileDTO constructor(
    // 文件名称
    var name: String? = null,
    // 文件大小
    var size: Int? = null,
    // 文件类型
    var type: String? = null,
    // 文件UID
    var uid: String? = null,
) : Serializable
