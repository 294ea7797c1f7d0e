/*
 * Shows a bottom sheet where the user picks one of two share buttons to send a voice-changed clip.
 * ConsoleSendSheet wraps ConsoleSendView in a modal sheet that opens fully expanded.
 * ConsoleSendView builds the buttons through AppButton. Each button runs its action only once the
 * microphone and overlay permissions are granted. The action fills the injected FloatParameter
 * with the target, then shows the floating overlay with the audio data, and then calls the
 * matching share method on LoginModel.
 */
package com.sytaza.bsq.ui.sheet

import android.Manifest
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.R
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.App
import com.sytaza.bsq.floating.FloatManager
import com.sytaza.bsq.floating.FloatParameter
import com.sytaza.bsq.layout.login.LoginModel
import com.sytaza.bsq.ui.rememberFloatPermission
import com.sytaza.bsq.ui.rememberPermission
import org.koin.compose.koinInject

@Composable
fun ConsoleSendSheet(
    modifier: Modifier = Modifier,
    target: TimbreProductEntity,
    audioData: AudioData?,
    onCancel: () -> Unit
) {
    // With skipPartiallyExpanded set, the sheet has no half-open state and opens straight to full
    // height.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onCancel,
        modifier = modifier.imePadding(),
        sheetState = state,
        containerColor = Color.Transparent,
    ) {
        ConsoleSendView(
            target = target,
            data = audioData,
            modifier = Modifier
                .fillMaxHeight(0.4f)
                .fillMaxWidth(),
            onCancel = onCancel
        )
    }
}

@Composable
fun ConsoleSendView(
    modifier: Modifier = Modifier,
    target: TimbreProductEntity,
    data: AudioData?,
    parameter: FloatParameter = koinInject(),
    manager: FloatManager = koinInject(),
    alertModel: App.AlertModel = koinInject(),
    loginModel: LoginModel = koinInject(),
    onCancel: () -> Unit
) {
    // Each entry pairs a button drawable with its background colour. The two AppButtons take index
    // 0 and index 1, so the order of the entries decides which share call each button makes.
    val list = listOf(
        R.drawable.icon_qq_name to Color(0xFF3791FF),
        R.drawable.icon_wechat_name to Color(0xFF50B674)
    )
    val context = LocalContext.current

    // All four fields are set before manager.show, so the parameter already holds this target when
    // the overlay is shown. pack and file are cleared to null on this instance.
    val handleOpenFloat = {
        parameter.type = "app"
        parameter.timbre = target
        parameter.pack = null
        parameter.file = null

        manager.show(data)
    }

    // Only the granted flag is read here; it is the key of the effect below.
    val (floatPermission, requestFloatPermission) = rememberFloatPermission { }

    // Explain why the overlay permission is needed while it is not granted
    LaunchedEffect(floatPermission) {
        // Once the permission is granted, the effect returns without showing anything. Any later
        // change of the flag restarts the effect.
        if (floatPermission) return@LaunchedEffect

        // With Indefinite duration, the snackbar stays on screen until it is dismissed.
        alertModel.showSnackbar(
            App.FloatPermissionMessage,
            duration = SnackbarDuration.Indefinite
        )
    }

    Column(
        modifier = modifier
            .background(
                brush = Brush.linearGradient(
                    listOf(Color(0xFF7DC4FF), Color(0xFF7D7FFF))
                )
            )
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "仅需2步发送变声",
            fontSize = 26.sp,
            fontWeight = FontWeight.W700
        )

        // The weighted spacer takes up the leftover height of the bounded column and pushes the
        // image, buttons and cancel text to the bottom.
        Spacer(Modifier.weight(1f))

        Image(
            painterResource(R.drawable.img_send_steps),
            contentDescription = null,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppButton(
                modifier = Modifier.weight(1f),
                app = list[0],
                launch = { handleOpenFloat(); loginModel.shareToQQ(context) }
            )

            AppButton(
                modifier = Modifier.weight(1f),
                app = list[1],
                launch = { handleOpenFloat(); loginModel.shareToWX() }
            )
        }

        Text(
            "取消发送",
            modifier = Modifier.clickable { onCancel() },
            fontSize = 16.sp,
            fontWeight = FontWeight.W400
        )
    }
}

@Composable
private fun AppButton(
    modifier: Modifier = Modifier,
    app: Pair<Int, Color>,
    launch: () -> Unit
) {
    // Each AppButton keeps its own permission state.
    val (recordAudioGranted, requestRecordAudio) = rememberPermission(Manifest.permission.RECORD_AUDIO, App.AudioPermissionMessage)
    // The lambda passed here calls launch, so when the permission helper invokes it, the same
    // share action runs.
    val (floatGranted, requestFloat) = rememberFloatPermission { launch() }

    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .background(app.second, shape = RoundedCornerShape(50))
            .padding(5.dp)
            .clickable {
                // Request the microphone first, then the overlay permission, before launching
                if (!recordAudioGranted) return@clickable requestRecordAudio()
                // Example: if the microphone is granted but the overlay is not, a tap only
                // requests the overlay. launch runs only on a tap made after both permissions are
                // granted, or through the callback above.
                if (!floatGranted) return@clickable requestFloat()
                launch()
            }
    ) {
        // app.first is the drawable id taken from the pair built in ConsoleSendView.
        Image(painterResource(app.first), contentDescription = null)
    }
}
