/*
 * Uploads the picked image under an avatar path pattern, stores the returned Uri in the caller's
 * state, and calls onChange only when that Uri is non-null.
 */
package com.sytaza.bsq.layout.mine

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.sytaza.bsq.ui.OssUploadManager
import com.sytaza.bsq.ui.ossUploadPresignParameter

import kotlin.jvm.internal.Ref

suspend fun uploadAvatar(
    uri: Uri,
    manager: Ref.ObjectRef<OssUploadManager>,
    context: Ref.ObjectRef<Context>,
    imageUri: MutableState<Uri?>,
    onChange: (uri: Uri) -> Unit
) {
    // The state is overwritten even when the upload yields null.
    imageUri.value = manager.element.upload(
        context.element,
        uri,
        param = ossUploadPresignParameter.copy(path = "avatar/{uuid}.{extension}")
    )
    // Copying the value into a local lets the null check smart-cast it.
    val uploaded = imageUri.value
    if (uploaded != null) {
        onChange.invoke(uploaded)
    }
}
