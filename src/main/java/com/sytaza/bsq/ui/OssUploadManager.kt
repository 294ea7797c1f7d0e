/*
 * Uploads a content or file Uri in two steps: it asks the presign API for upload form fields and
 * URLs for that file, then posts the file as multipart form data through a Retrofit client built
 * on the returned upload URL. The accessUrl comes back only if both steps succeed; missing presign
 * data or a non-2xx response gives null.
 */
package com.sytaza.bsq.ui

import android.content.Context
import android.net.Uri
import com.sytaza.bsq.api.AliyunOssApi
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.OSSUploadFileDTO
import com.sytaza.bsq.api.OssUploadPresignDTO
import com.sytaza.bsq.api.OssUploadPresignResult
import com.sytaza.bsq.api.RetrofitClient
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

class OssUploadManager(apiClient: ApiClient) {

    var apiClient: ApiClient = apiClient

    /**
     * One OkHttp client is reused by every upload, while a new Retrofit instance wraps it on each
     * call.
     */
    var okHttpClient: OkHttpClient = OkHttpClient().newBuilder().build()

    /**
     * The default is the top-level ossUploadPresignParameter, read at each call, so changes to it
     * apply to later uploads.
     */
    suspend fun upload(context: Context, uri: Uri, param: OssUploadPresignDTO? = ossUploadPresignParameter): Uri? {
        val part = uri.toMultipart(context)
        val body = part.body

        val oSSUploadFileDTO = OSSUploadFileDTO(
            name = uri.lastPathSegment,
            size = body.contentLength().toInt(),
            type = body.contentType()?.subtype
        )
        val presignApi = AliyunOssApi(apiClient)
        // If param is null, params is null too and presign is called with null.
        val params = param?.copy(file = oSSUploadFileDTO)
        val result = presignApi.presign(params)
        val presignData: OssUploadPresignResult? = result.getOrNull()?.data

        if (presignData == null) {
            return null
        }

        val form = presignData.form

        val client = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(presignData.uploadUrl.toString())
            .build().create(RetrofitClient::class.java)

        // Form fields expected by the OSS POST upload
        val options = mapOf(
            "OSSAccessKeyId" to form?.accessId.toString().toRequestBody(),
            "signature" to form?.signature.toString().toRequestBody(),
            "policy" to form?.policy.toString().toRequestBody(),
            "success_action_status" to "200".toRequestBody(),
            "key" to form?.path.toString().toRequestBody(),
        )

        val response = client.upload("", options, part)
        // Success is any 2xx status.
        return if (response.isSuccessful) {
            presignData.accessUrl?.let { Uri.parse(it) }
        } else null
    }
}
