/*
 * Builds the modal sheet in which a user turns a recording or typed text into audio in a chosen
 * timbre's voice, adjusts that voice, and passes the result to a send sheet. TimbreSheet owns the
 * shared state: input versus settings, recorder versus text mode, the converted audio, the voice
 * parameters and the send flag. It hands that state to TimbreSheetContent, which picks the child
 * to draw. InputText and InputRecorder collect input and give it to action objects along with the
 * free-rights model and the audio client, and the result lands in the shared audio state. Setting
 * edits a private copy of the parameters and returns it only on save, so the next conversion uses
 * the saved values.
 */
package com.sytaza.bsq.ui.sheet

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytaza.bsq.ui.Toaster
import android.Manifest
import android.widget.Toast
import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.sytaza.bsq.R
import com.sytaza.bsq.api.API_GSON
import com.sytaza.bsq.api.AudioClient
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.api.AudioParameter
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.audio.AudioRecorderModel
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.sytaza.bsq.layout.timbre.DEFAULT_AUDIO_PARAMETER
import com.sytaza.bsq.layout.timbre.TimbreModel
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.TimbreIcons
import com.sytaza.bsq.ui.TimbreViews
import com.sytaza.bsq.ui.VipDialog
import com.sytaza.bsq.ui.drawTrapezoid
import com.sytaza.bsq.ui.rememberPermission
import com.sytaza.bsq.ui.safeNavigate
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import kotlin.time.Duration

/**
 * Composable lambdas that draw the transform loading view at 150 dp. The two draw the same thing.
 */
internal val lambda1: @Composable () -> Unit = { Toaster.TransformLoading(Modifier.size(150.dp)) }
internal val lambda2: @Composable () -> Unit = { Toaster.TransformLoading(Modifier.size(150.dp)) }


@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimbreSheet(
    modifier:Modifier = Modifier,
    target:TimbreProductEntity,
    timeModel: TimbreModel = koinInject(),
    onClose:()->Unit
) {
    // The sheet opens fully expanded instead of stopping at a half-open state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val isInput = remember  { mutableStateOf(true) }
    val mode = remember { mutableStateOf("recorder") }

    val audio = remember { mutableStateOf<AudioData?>(null) }

    // A copy is held so the shared DEFAULT_AUDIO_PARAMETER object is never the instance kept in
    // state.
    val parameter = remember { mutableStateOf(DEFAULT_AUDIO_PARAMETER.copy()) }

    // This runs again whenever target changes and replaces the defaults with the model's
    // parameters for the timbre's ispCode. Any conversion started before it finishes uses the
    // defaults. The !! throws if ispCode is null.
    LaunchedEffect(target) {
        parameter.value = timeModel.getParameter(target.ispCode!!)
    }

    val scope = rememberCoroutineScope()
    // Set by the send action in TimbreSheetContent and cleared when the send sheet closes.
    val sendFlag = remember {  mutableStateOf(false) }

    ModalBottomSheet(
        onDismissRequest = { onClose() },
        modifier = modifier.imePadding(),
        sheetState = sheetState,
        containerColor = Color.Transparent,
        dragHandle = null,
    ) {
        // The input row gets 40% of the available height and the settings panel 80%, which leaves
        // room for the panel's 300 dp scrolling column.
        BoxWithConstraints(modifier = Modifier.fillMaxHeight(if(isInput.value) 0.4f else 0.8f)) {

            TimbreSheetContent(target, isInput, audio, mode, parameter, sendFlag, scope, timeModel)
        }
    }

    // The send sheet sits outside the bottom sheet and shows while sendFlag is true. Its close
    // callback clears only the flag. The audio is kept, so the transformed result is still on
    // screen after the send sheet closes.
    if(sendFlag.value) {
        ConsoleSendSheet(Modifier, target, audio.value) {
            sendFlag.value = false
        }
    }
}

/**
 * Content of a BoxWithConstraints sheet. Background is always drawn; over it goes either the input
 * column or the Setting panel, chosen by isInput. With no audio yet the input for the current mode
 * ("recorder" or "text") shows; once audio is set, the transformed result shows instead.
 */
@Composable
internal fun BoxWithConstraintsScope.TimbreSheetContent(
    target: TimbreProductEntity,
    isInput: MutableState<Boolean>,
    audio: MutableState<AudioData?>,
    mode: MutableState<String>,
    parameter: MutableState<AudioParameter>,
    sendFlag: MutableState<Boolean>,
    scope: CoroutineScope,
    timbreModel: TimbreModel,
) {
    // Background fills the lower 90% of the box, so the avatar it lifts 50 dp upward can overhang
    // into the free top strip. Its toggle writes straight into isInput.
    Background(Modifier.fillMaxWidth().fillMaxHeight(0.9f).align(Alignment.BottomEnd),
        isInput.value, { isInput.value = it }, target)
    if (isInput.value) {
        Column(Modifier.align(Alignment.BottomCenter), verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            val data = audio.value
            if (data == null) {
                // 录音
                if (mode.value == "recorder") InputRecorder(target = target, parameter = parameter.value,
                    onChange = { mode.value = "text" }, onCompleted = { audio.value = it })
                // 文字
                if (mode.value == "text") InputText(target = target, parameter = parameter.value,
                    onChange = { mode.value = "recorder" }, onCompleted = { audio.value = it })
            } else {
                TransformedAudio(data = data, onAgain = { audio.value = null }, sendAudio = {
                    // 发送
                    audio.value = it
                    sendFlag.value = true
                })
            }
            // The disclaimer always sits under the input column.
            Text("AI语音合成仅限合法娱乐使用，禁止欺诈、误导及其他非法用途。", fontSize = 12.sp,
                fontWeight = FontWeight.W400, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
        }
    } else {
        // 设置参数: saved for the timbre, applied at once, and the sheet moves on to input.
        Setting(Modifier.align(Alignment.BottomEnd), target, parameter.value, onChange = {
            scope.launch { SaveTimbreParameterAction(timbreModel, target, it)() }
            parameter.value = it
            isInput.value = true
        }, onBack = { isInput.value = true })
    }
}

/**
 * Converts the text; without free rights the free-duration sheet opens instead, and one free use
 * is deducted only after a conversion succeeds.
 */
internal suspend fun handleTextTranslate(
    freeRightsModel: App.FreeRightsModel,
    alertModel: App.AlertModel,
    audioClient: AudioClient,
    target: TimbreProductEntity,
    parameter: AudioParameter,
    isLoading: MutableState<Boolean>,
    onCompleted: (AudioData) -> Unit,
    text: String,
) {
    if (!freeRightsModel.isEffected) {
        alertModel.toggleFreeDurationSheet()
        return
    }
    // isLoading drives the caller's blocking progress dialog and is cleared once the client
    // returns. A failed result calls neither onCompleted nor the deduction.
    isLoading.value = true
    val result = audioClient.tts(target, text, parameter)
    isLoading.value = false
    result.getOrNull()?.let {
        onCompleted(it)
        // The deduction is keyed by the timbre's code rather than its ispCode, and that code must
        // be non-null here.
        freeRightsModel.deductUnlockCount(target.code!!, 1)
    }
}

/**
 * Converts a recording; one of 1.0 s or less, or with no data, is refused with a toast and costs
 * nothing, and one free use is deducted only after a conversion succeeds.
 */
internal suspend fun handleRecordTranslate(
    context: Ref.ObjectRef<Context>,
    audioClient: AudioClient,
    target: TimbreProductEntity,
    parameter: AudioParameter,
    freeRightsModel: App.FreeRightsModel,
    isLoading: MutableState<Boolean>,
    onCompleted: (AudioData) -> Unit,
    audio: AudioData,
) {
    // The test is <=, so a clip of exactly 1.0 is refused while a 1.1 clip with data goes through.
    // The toast's context is read from the Ref wrapper's element.
    if (audio.duration <= 1.0 || audio.data == null) {
        Toast.makeText(context.element, "录制时间太短", Toast.LENGTH_SHORT).show()
        return
    }
    // Follows the same order as the text path: mark loading, call the client, clear loading, then
    // report and deduct only on success.
    isLoading.value = true
    val result = audioClient.sts(target, audio, parameter)
    isLoading.value = false
    result.getOrNull()?.let {
        onCompleted(it)
        freeRightsModel.deductUnlockCount(target.code!!, 1)
    }
}

@Composable
internal fun Background(
    modifier: Modifier = Modifier,
    showSettings: Boolean = true,
    modeChange: (Boolean) -> Unit,
    target: TimbreProductEntity,
) {
    Box(modifier = modifier
        .drawTrapezoid()
        .padding(16.dp), contentAlignment = Alignment.TopStart) {

        // The icon shows a settings gear while the input row is up and a cancel icon while the
        // settings panel is up.
        val painter = painterResource(if (showSettings) {
            R.drawable.icon_setting
        } else {
            R.drawable.icon_cancel
        })

        // A click sends the opposite of showSettings. From the input row the caller therefore
        // receives false and switches to the Setting panel, and from the panel it receives true
        // and switches back.
        Image(
            painter = painter,
            modifier = Modifier.align(Alignment.TopEnd)
                .size(24.dp)
                .clickable(onClick = { modeChange(!showSettings) }),
            contentDescription = null
        )
        // The negative offset lifts the avatar 50 dp above the trapezoid's top edge.
        TimbreViews.Avatar(modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.TopCenter)
            .offset(y = (-50).dp)
            .padding(16.dp), target)
    }
}

@Composable
internal fun InputText(
    modifier: Modifier = Modifier,
    target: TimbreProductEntity,
    parameter: AudioParameter,
    freeRightsModel  : App.FreeRightsModel = koinInject(),
    alertModel  : App.AlertModel = koinInject(),
    client: AudioClient = koinInject(),
    onChange: () -> Unit,
    onCompleted: (audio: AudioData) -> Unit,
) {
    val text = remember { mutableStateOf("")}
    val isLoading = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // The action is rebuilt on every recomposition. It receives the text MutableState itself
    // rather than the current string, together with the loading flag and the completion callback.
    val translate = TextTranslateAction(text, freeRightsModel, alertModel, client, target, parameter, isLoading, onCompleted)

    Row(modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 10.dp)
        .height(40.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TimbreIcons.Recorder(modifier = Modifier.clickable(onClick = { onChange() }))
        TimbreViews.TextField(modifier = Modifier.weight(1f), text = text.value,
            onValueChange = { text.value = it }
        )
        // The button is enabled only when the text is non-empty. Each tap launches in this
        // composable's scope, which is cancelled when InputText leaves composition.
        TimbreViews.TransformButton(modifier = Modifier.clickable(onClick = {
            scope.launch { translate() }
        }, enabled = text.value.isNotEmpty()))
    }
    // The empty onDismissRequest means back presses and outside taps do nothing. Input stays
    // blocked until isLoading is cleared.
    if(isLoading.value) {
        Dialog(onDismissRequest = {}) {
            CircularProgressIndicator()
        }
    }
}

@Composable
internal fun InputRecorder(
    modifier: Modifier = Modifier,
    target: TimbreProductEntity,
    parameter: AudioParameter,
    freeRightsModel: App.FreeRightsModel  = koinInject(),
    alertModel  : App.AlertModel = koinInject(),
    audioClient: AudioClient = koinInject(),
    onChange:() ->Unit,
    onCompleted:(AudioData)->Unit,
) {
    val isLoading = remember  { mutableStateOf(false) }
    val context = LocalContext.current
    val (recordGranted, recordPermission) = rememberPermission(Manifest.permission.RECORD_AUDIO)

    // The recorder is created once, with a 30-second Duration parsed from "30s", and remember
    // keeps the same model across recompositions.
    val recorder = remember {
        mutableStateOf(AudioRecorderModel(Duration.parse("30s")))
    }

    // The context is wrapped in Ref.ObjectRef because the action takes that type. A new wrapper
    // and action are made on each recomposition.
    val pressAction = RecordPressAction(Ref.ObjectRef<Context>().apply { element = context }, recorder, audioClient,
        target, parameter, freeRightsModel, isLoading, onCompleted)

    // Press gestures are attached only when the user has free rights and the microphone
    // permission. Otherwise the button becomes a plain click that reports what is missing.
    val recordModifier = if (freeRightsModel.isEffected && recordGranted) {
        Modifier.pointerInput(Unit) {
            // onPress runs for every touch. A quick tap that never reaches onLongPress still goes
            // through stop() and handleRecordTranslate, which refuses it as too short.
            detectTapGestures(
                onLongPress = {
                    recorder.value.start(context)
                },
                // Recording ends when the finger is lifted; the captured audio is then converted. A
                // cancelled press converts nothing.
                onPress = { pressAction(this, it) }
            )
        }
    } else {
        // The checks run in order. Without free rights the free-duration sheet opens and no
        // permission is requested. With rights but no permission, a snackbar shows and the
        // permission request is started.
        Modifier.clickable(onClick = {
            if(!freeRightsModel.isEffected) {
                alertModel.toggleFreeDurationSheet()
                return@clickable
            }
            if(!recordGranted) {
                alertModel.showSnackbar(App.AudioPermissionMessage)
                recordPermission()
                return@clickable
            }
        })
    }

    Row(modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 10.dp)
        .height(40.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TimbreIcons.Keyboard(modifier = Modifier.clickable(onClick = { onChange() }))
        // The title follows the recorder's isRecording state, switching between the hold-to-record
        // and release-to-stop prompts.
        TimbreViews.RecordButton(modifier = recordModifier.fillMaxHeight().weight(1f),
            title = if(recorder.value.isRecording) {
                "松开结束录音"
            } else {
                "按住开始录音"
            }
        )
    }

    if(isLoading.value){
        Dialog(onDismissRequest = {  }) {
            CircularProgressIndicator()
        }
    }

    // This dialog shows the recorder's progress for as long as it reports isRecording, and it
    // cannot be dismissed.
    if(recorder.value.isRecording) {
        Dialog(onDismissRequest = {  }) {
            Toaster.RecordLoading(Modifier.size(150.dp), recorder.value)
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun Setting(
    modifier: Modifier = Modifier,
    target: TimbreProductEntity,
    parameter: AudioParameter,
    timbreModel: TimbreModel = koinInject(),
    paymentRightsModel: User.PaymentRightsModel = koinInject(),
    onChange:(AudioParameter)->Unit,
    onBack:()->Unit
) {
    // Slider and chip edits go into this copy. The caller sees them only when Save calls onChange.
    // remember keeps the first copy even if a different parameter is passed later.
    val tempParameter = remember { mutableStateOf(parameter.copy())}

    // ispParameter is serialised with API_GSON and read back as TimbreParameter, which turns it
    // into typed flags and options. When ispParameter is null, none of the controls below appear.
    val timbreParameter = if (target.ispParameter != null) {
        API_GSON.fromJson<TimbreParameter>(API_GSON.toJson(target.ispParameter), TimbreParameter::class.java)
    } else {
        null
    }

    // This is read once from isEffectVip. While it is true, the VIP dialog shows and Save stays
    // disabled.
    val isNotVip = remember { mutableStateOf(!paymentRightsModel.isEffectVip) }

    // The filter returns false, so touch events pass through to the sliders, chips and buttons.
    Column(modifier = modifier
        .padding(16.dp)
        .pointerInteropFilter {
            return@pointerInteropFilter false
        }, verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start) {
        Column(modifier = Modifier
            .height(300.dp)
            .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each slider appears only when its flag is set. A null value starts the slider at
            // 1.0.
            if(timbreParameter != null && timbreParameter.volumeFlag) {
                ParameterSlider(
                    title = "音量",
                    lowTitle = "低",
                    upperTitle = "高",
                    value = tempParameter.value.volume ?: 1.0f,
                    onChange = { v -> tempParameter.value = tempParameter.value.copy(volume = v) }
                )
            }
            if(timbreParameter != null && timbreParameter.pitchFlag) {
                ParameterSlider(
                    title = "音调",
                    lowTitle = "低",
                    upperTitle = "高",
                    value = tempParameter.value.pitch ?: 1.0f,
                    onChange = { v -> tempParameter.value = tempParameter.value.copy(pitch = v) }
                )
            }
            if(timbreParameter != null && timbreParameter.speedFlag) {
                ParameterSlider(
                    title = "语速",
                    lowTitle = "慢",
                    upperTitle = "快",
                    value = tempParameter.value.speed ?: 1.0f,
                    onChange = { v -> tempParameter.value = tempParameter.value.copy(speed = v) }
                )
            }
            if(timbreParameter != null && timbreParameter.emotionFlag) {
                EmotionRadioGroup(
                    timbreModel = timbreModel,
                    list = timbreParameter.emotionOptions,
                    selected = tempParameter.value.emotion,
                    onChange = { v -> tempParameter.value = tempParameter.value.copy(emotion = v) }
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.Top) {
            // Save is clickable only after isNotVip has become false, and it hands the edited copy
            // to onChange.
            Box(modifier = Modifier.background(Color(0xFF7700FF), RoundedCornerShape(50))
                .height(40.dp)
                .clip(RoundedCornerShape(50))
                .weight(1f)
                .clickable(enabled = !isNotVip.value, onClick = { onChange(tempParameter.value) }), contentAlignment = Alignment.Center) {
                Text("保存", fontSize = 20.sp)
            }
            // Reset replaces only the local copy with the defaults. Nothing reaches the caller
            // until Save is pressed.
            Box(modifier = Modifier.background(Color.White, RoundedCornerShape(50))
                .height(40.dp)
                .clip(RoundedCornerShape(50)).weight(1f).clickable(onClick = { tempParameter.value = DEFAULT_AUDIO_PARAMETER.copy() }), contentAlignment = Alignment.Center) {
                Text("重置", Modifier, Color.Black, fontSize = 20.sp)
            }
        }
    }
    // The first two callbacks both call onBack, which returns the sheet to the input row, and the
    // second also navigates to "VipPayment". The last callback clears isNotVip, enabling Save,
    // only when it receives -1. Any other value keeps the dialog up.
    if(isNotVip.value) {
        val navController = LocalNavController.current
        VipDialog(Modifier, { onBack() }, {
            onBack()
            navController.safeNavigate("VipPayment")
        }, { dismiss -> isNotVip.value = dismiss != -1 })
    }
}

@Composable
internal fun TransformedAudio(
    modifier: Modifier = Modifier,
    data: AudioData,
    onAgain:()->Unit,
    sendAudio:(data: AudioData)->Unit,
) {
    Row(modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 10.dp)
        .height(40.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Again calls onAgain, which TimbreSheetContent uses to clear the audio and bring back the
        // input row in the current mode. Send passes this same data on.
        TimbreIcons.Again(modifier = Modifier.clickable(onClick = { onAgain() }))
        TimbreViews.AudioField(modifier = Modifier.weight(1f), data)
        TimbreViews.SendButton(modifier = Modifier.clickable(onClick = { sendAudio(data) }))
    }
}

/**
 * The default range of 0.1 to 3.0 with 10 steps gives 10 stops between the ends, so 12 positions
 * about 0.264 apart: 0.1, 0.364, 0.627 and so on up to 3.0.
 */
@Composable
private fun ParameterSlider(
    modifier: Modifier = Modifier,
    title:String,
    lowTitle: String,
    rangeStart:Float = 0.1f,
    upperTitle:String,
    rangeEnd:Float = 3.0f,
    value:Float = 1.0f,
    steps:Int = 10,
    onChange:(Float)->Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Image(painter = painterResource(R.drawable.icon_vip), modifier = Modifier.size(30.dp, 12.dp), contentDescription = null)
                Spacer(Modifier.weight(1f))
                // The value shows with one decimal place, so the stop at 0.364 reads as 0.4 and
                // the one at 0.627 as 0.6.
                Text("%.1f".format(value), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            val colors = SliderDefaults.colors().copy(
                thumbColor = Color(0xFFD1D1D1),
                activeTrackColor = Color(0xFF4570FF),
                activeTickColor = Color(0xFF4570FF),
            )
            // onValueChange goes straight to the caller. The caller stores the number in its
            // temporary copy, which comes back in as value on the next recomposition.
            Slider(value = value, onValueChange = onChange,
                modifier = Modifier.height(10.dp),
                valueRange = rangeStart..rangeEnd, steps = steps, colors = colors
            )
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(lowTitle, color = Color.LightGray, fontSize = 16.sp, fontWeight = FontWeight.Normal)
                Text(upperTitle, color = Color.LightGray, fontSize = 16.sp, fontWeight = FontWeight.Normal)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EmotionRadioGroup(
    modifier: Modifier = Modifier,
    timbreModel: TimbreModel,
    list:List<String> = emptyList(),
    selected:String?,
    onChange:(value:String)->Unit
) {

    // Asks the model to load emotions once, when the group enters composition. The chips are
    // rebuilt from timbreModel.emotions on each recomposition.
    LaunchedEffect(Unit) {
        timbreModel.getEmotions()
    }

    // Each option value is looked up among the loaded emotions, and an option with no match
    // becomes null. For example, options a and b with only a loaded give a list of the a emotion
    // and null.
    val optionsChips = list.map { v -> timbreModel.emotions.firstOrNull { km -> km.value == v } }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("情感", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Image(
                    painter = painterResource(R.drawable.icon_vip),
                    modifier = Modifier.size(30.dp, 12.dp),
                    contentDescription = null
                )
                Spacer(Modifier.weight(1f))
            }
            val scrollState = rememberScrollState()
            // FlowRow lays out at most two lines of chips, and chips past the second line are not
            // shown.
            FlowRow(modifier = Modifier
                .scrollable(scrollState, Orientation.Horizontal),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                maxLines = 2
            ) {
                // The chip whose value equals selected is filled, and the others are outlined. A
                // null entry compares equal to a null selection, so it is then drawn filled with
                // an empty label, and tapping it sends an empty string.
                optionsChips.forEach { pair ->
                    if (pair?.value == selected) {
                        Box(
                            modifier = Modifier
                                .background(Color(0xFF4570FF), RoundedCornerShape(50))
                                .clickable(onClick = { onChange(pair?.value ?: "") })
                                .padding(start = 10.dp, top = 3.dp, end = 10.dp, bottom = 3.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                pair?.label ?: "",
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    } else {
                        Box(
                            modifier = Modifier
                                .clickable(onClick = { onChange(pair?.value ?: "") })
                                .border(1.dp, Color(0x60FFFFFF), RoundedCornerShape(50))
                                .padding(start = 10.dp, top = 3.dp, end = 10.dp, bottom = 3.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                pair?.label ?: "",
                                color = Color(0x60FFFFFF),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }

                    }
                }
            }
        }
    }
}
