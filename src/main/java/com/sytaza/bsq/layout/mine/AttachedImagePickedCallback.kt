/*
 * Wraps the picked-image upload as a `(Uri?) -> Unit` function object. Each call launches a
 * coroutine in the held scope that runs uploadAttachedImage with the stored callback, refs and
 * state.
 */
package com.sytaza.bsq.layout.mine

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sytaza.bsq.ui.OssUploadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class AttachedImagePickedCallback(
    @JvmField val scope: Ref.ObjectRef<CoroutineScope>,
    @JvmField val onChange: (Uri?) -> Unit,
    @JvmField val manager: Ref.ObjectRef<OssUploadManager>,
    @JvmField val context: Ref.ObjectRef<Context>,
    @JvmField val imageUriDelegate: MutableState<Uri?>,
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // The element of each ref is read when the callback is invoked, not when it is
        // constructed.
        scope.element.launch { uploadAttachedImage(uri, onChange, manager, context, imageUriDelegate) }
    }
}
