/*
 * Feedback form. On first composition it loads the module and type choices. It keeps the draft in
 * one AppFeedbackEntity state, and each field replaces that state with a copy. Picked images pass
 * through AttachedImagePickedCallback into the attachment list, and submit sends the entity with
 * those images' uri strings as attach. The coroutine scope, nav controller, upload manager and
 * context reach the callbacks through Ref.ObjectRef holders that are rebuilt on each
 * recomposition.
 */
package com.sytaza.bsq.layout.mine

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.AppFeedbackApi
import com.sytaza.bsq.api.AppFeedbackEntity
import com.sytaza.bsq.api.KVPair
import com.sytaza.bsq.safePopBack
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.OssUploadManager
import com.sytaza.bsq.ui.rememberOssUpload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.koin.compose.koinInject

/**
 * 问题反馈: a module (from app_feedback/config/module) and a type, the description, images picked
 * from the device and uploaded through OssUploadManager, then app_feedback/submit.
 */
@Composable
fun FeedbackPage(modifier: Modifier = Modifier, client: ApiClient = koinInject()) {
    // Built once per composition over the injected client.
    val api = remember { AppFeedbackApi(client) }
    val modules = remember { mutableStateListOf<KVPair>() }
    val types = remember { mutableStateListOf<KVPair>() }
    val images = remember { mutableStateListOf<Uri>() }
    // Every field edit replaces this value with a copy, so recomposition picks up module, type and
    // content changes.
    val state = remember { mutableStateOf(AppFeedbackEntity()) }
    // Passed to the picker callback for the upload step to use.
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val context = LocalContext.current
    // A new holder is made each recomposition, but it wraps the same remembered scope.
    val scope = Ref.ObjectRef<CoroutineScope>().apply { element = rememberCoroutineScope() }
    val nav = Ref.ObjectRef<NavController>().apply { element = LocalNavController.current }
    val manager = Ref.ObjectRef<OssUploadManager>().apply { element = rememberOssUpload(client) }
    val contextRef = Ref.ObjectRef<Context>().apply { element = context }

    LaunchedEffect(Unit) {
        // The two requests run one after the other. A failed request, or one with null data, adds
        // nothing, and that chip row then stays empty.
        modules.addAll(api.modules().getOrNull()?.data ?: emptyList())
        types.addAll(api.types().getOrNull()?.data ?: emptyList())
    }
    // An uploaded image joins the attachments; a failed upload adds nothing.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        AttachedImagePickedCallback(scope, { uri -> uri?.let { images.add(it) } }, manager, contextRef, imageUri)
    )
    // Only data == true counts as success; false, null or a failed call leaves the user on the
    // page with no message.
    val submitHandle = Ref.ObjectRef<suspend (AppFeedbackEntity) -> Unit>().apply {
        element = { entity ->
            val ok = api.submit(entity.copy(attach = images.map { it.toString() })).getOrNull()?.data == true
            if (ok) {
                // The toast uses the context captured at composition.
                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show()
                // When nothing is left to pop, safePopBack navigates to its default route.
                nav.element.safePopBack()
            }
        }
    }

    // imePadding lifts the form above the soft keyboard while typing.
    Column(
        modifier = modifier.imePadding().padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The back button gets the same scope and nav holders as the rest of the page.
        CenterAlignedTopAppBar(
            title = FeedbackPageComposables.title,
            navigationIcon = { FeedbackPageBackButton(scope, nav) },
            actions = FeedbackPageComposables.serviceRecordAction,
            colors = TopAppBarDefaults.topAppBarColors(Color.Transparent),
        )
        FeedbackPageComposables.selectModuleLabel()
        // Tapping the chip that is already selected sets the same value again, so a choice can be
        // changed but never cleared.
        Choices(modules, state.value.module) { state.value = state.value.copy(module = it) }
        Choices(types, state.value.type) { state.value = state.value.copy(type = it) }
        // A null content shows as an empty field, and the first edit stores a string.
        OutlinedTextField(
            value = state.value.content ?: "",
            onValueChange = { state.value = state.value.copy(content = it) },
            modifier = Modifier.fillMaxWidth().height(150.dp),
            label = FeedbackPageComposables.descriptionLabel,
            placeholder = FeedbackPageComposables.contentPlaceholder,
        )
        // Thumbnails are 70dp each and are followed by the add tile in the same row.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            images.forEach { AsyncImage(it, null, Modifier.size(70.dp)) }
            Text("+", Modifier.size(70.dp).background(Color(0x40FFFFFF), RoundedCornerShape(10.dp))
                .clickable { picker.launch("image/*") }, fontSize = 30.sp, textAlign = TextAlign.Center)
        }
        // The tap launches submitFeedback in the page scope with the handle and the current state
        // holder.
        Text("提交", Modifier.fillMaxWidth().background(Color(0xFF7700FF), RoundedCornerShape(50))
            .clickable { scope.element.launch { submitFeedback(submitHandle, state) } }
            .padding(10.dp), fontSize = 18.sp, textAlign = TextAlign.Center)
    }
}

/**
 * A chip is selected when its value equals selected. For example, selected null matches an item
 * whose value is also null.
 */
@Composable
private fun Choices(list: List<KVPair>, selected: String?, onChange: (String?) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        list.forEach {
            // A null label shows as an empty chip, while the tap still reports the item's value.
            FilterChip(selected = it.value == selected, onClick = { onChange(it.value) }, label = { Text(it.label ?: "") })
        }
    }
}
