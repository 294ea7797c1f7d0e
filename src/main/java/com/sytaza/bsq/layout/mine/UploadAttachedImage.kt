/*
 * Uploads the feedback attachment through OssUploadManager under a feedback-specific object path.
 * It then publishes the result to Compose state and then to the caller's callback.
 */
package com.sytaza.bsq.layout.mine

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sytaza.bsq.ui.OssUploadManager
import com.sytaza.bsq.ui.ossUploadPresignParameter
import kotlin.jvm.internal.Ref

/**
 * 反馈页 [uploadAttachedImage]：
 *
 * 上传所选图片（[uri] 为空时不上传，结果为 null）；结果写入 [imageUriDelegate] 并回调 [onChange]。
 */
internal suspend fun uploadAttachedImage(
    uri: Uri?,
    onChange: (Uri?) -> Unit,
    manager: Ref.ObjectRef<OssUploadManager>,
    context: Ref.ObjectRef<Context>,
    imageUriDelegate: MutableState<Uri?>,
) {
    val uploadUri =
        if (uri == null) {
            null
        } else {
            manager.element.upload(
                context.element,
                uri,
                ossUploadPresignParameter.copy(path = "feedback/{userId}/{uuid}.{extension}"),
            )
        }
    // If upload throws, this line is never reached, and both the state and onChange keep their
    // previous values.
    imageUriDelegate.value = uploadUri
    // State is written first, so onChange receives exactly the stored value, which is null when no
    // image was picked.
    onChange(imageUriDelegate.value)
}
