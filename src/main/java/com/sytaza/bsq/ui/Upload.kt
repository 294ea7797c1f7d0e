/*
 * Turns content and file Uris into multipart parts for OssUploadManager, holds the default presign
 * settings, and remembers one manager per composition.
 */
package com.sytaza.bsq.ui

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.net.toFile
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.OssUploadPresignDTO
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.BufferedSink
import okio.source
import org.koin.compose.koinInject

/**
 * Wraps the Uri in a form part named "file" by default; because the default fileName is a random
 * UUID made per call, the Uri's own name is not sent unless passed.
 */
@OptIn(ExperimentalUuidApi::class)
fun Uri.toMultipart(
    context: Context,
    name: String = "file",
    fileName: String = Uuid.random().toString()
): MultipartBody.Part {
    val uri = this
    val body = when (scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            // Streams from the content resolver without buffering; each writeTo opens a new
            // stream, so the body can be written more than once.
            object : RequestBody() {
                override fun contentType(): MediaType? =
                    context.contentResolver.getType(uri)?.toMediaType()

                override fun writeTo(sink: BufferedSink) {
                    // Throws a NullPointerException if the resolver cannot open the Uri.
                    context.contentResolver.openInputStream(uri)!!.source()
                        .use { sink.writeAll(it) }
                }
            }
        }

        ContentResolver.SCHEME_FILE -> {
            // The null media type leaves contentType empty, so the upload's type field is null for
            // file Uris.
            this.toFile().asRequestBody(null)
        }

        else -> throw Exception("no support scheme $scheme")
    }

    return MultipartBody.Part.createFormData(name, fileName, body)
}

var ossUploadPresignParameter = OssUploadPresignDTO(
    contentType = "application/octet-stream",
    expiration = 5,
    method = "POST",
    mode = "form",
    permission = "pb",
)

/**
 * remember has no key, so the manager built on first composition is kept even if a different
 * client is passed later.
 */
@Composable
fun rememberOssUpload(client: ApiClient = koinInject()): OssUploadManager {
    return remember {
        OssUploadManager(client)
    }
}
