/*
 * Requests an upload signature from the service; the TypeToken keeps the generic
 * ApiResult<OssUploadPresignResult> type at runtime for parsing the answer.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * OSS 直传签名
 */
class AliyunOssApi(private val client: ApiClient) {
    var presignResultType: Type = object : TypeToken<ApiResult<OssUploadPresignResult>>() {}.type

    suspend fun presign(body: OssUploadPresignDTO? = null): Result<ApiResult<OssUploadPresignResult>> {
        return client.post("/v1/pt/aliyun_oss/presign", presignResultType, body)
    }
}
