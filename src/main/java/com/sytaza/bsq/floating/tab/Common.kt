/*
 * Composables for the floating panel's input row and its tiles. FloatText and FloatRecord are two
 * alternative input rows, each with an icon that calls onChange. Both turn the user's input into
 * AudioData through FloatManager: text goes through tts, and voice goes through the recorder and
 * then sts. The result is handed to onCompleted. FloatAudio shows such a result with a regenerate
 * action and a send action. FloatItemBackground paints the gradient trapezoid tile.
 */
package com.sytaza.bsq.floating.tab

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.floating.FloatManager
import com.sytaza.bsq.floating.FloatMonitor
import com.sytaza.bsq.ui.TimbreIcons
import com.sytaza.bsq.ui.TimbreViews
import com.sytaza.bsq.ui.drawTrapezoid
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * selected only switches the colors, and the shape and padding are the same in both states.
 */
@Composable
fun FloatItemBackground(modifier: Modifier = Modifier, selected: Boolean = false) {
    // Selected tiles get a solid purple fill.
    val colors = if (selected) {
        // Both stops are the same color, so the gradient brush draws a solid fill when selected.
        listOf(Color(0xFF7700FF), Color(0xFF7700FF))
    } else {
        // Unselected tiles run from light blue to blue-violet.
        listOf(Color(0xFF7DC4FF), Color(0xFF7D7FFF))
    }
    // drawTrapezoid comes before padding in the chain, so it receives the outer bounds rather than
    // the inset ones.
    Box(
        modifier = modifier
            .drawTrapezoid(
                brush = Brush.linearGradient(colors),
                angle = 0.1f,
                radius = 5f
            )
            .padding(10.dp)
    )
}

/**
 * Only shows the result: onAgain leaves regeneration to the caller, and send passes back the same
 * data it was given.
 */
@Composable
fun FloatAudio(modifier: Modifier = Modifier, data: AudioData, onAgain: () -> Unit, sendAudio: (AudioData) -> Unit) {
    // The 40dp row gives the audio field whatever width the two icons leave, through weight(1f).
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 0.dp)
            .height(40.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // 重新生成
        TimbreIcons.Again(modifier = Modifier.clickable(onClick = onAgain))
        // 音频播放
        TimbreViews.AudioField(modifier = Modifier.weight(1f), data = data)
        // 发送
        TimbreViews.SendButton(modifier = Modifier.clickable(
            onClick = { sendAudio(data) }
        ))
    }
}

/**
 * FloatText calls onCompleted only with a non-null result of manager.tts, and only after the
 * transform button is tapped.
 */
@Composable
fun FloatText(
    modifier: Modifier = Modifier,
    onChange: () -> Unit,
    onCompleted: (AudioData) -> Unit,
    manager: FloatManager = koinInject()
) {
    // The typed text lives only in this composition and is lost when the view is switched.
    var text by remember { mutableStateOf("") }
    // This scope is bound to the composition, which is the reason a pending tts call dies with the
    // view.
    val scope = rememberCoroutineScope()
    // Sets manager.force for as long as the text input is shown; the DisposableEffect below clears
    // it when this composable leaves, so every entry to this view is paired with a reset.
    LaunchedEffect(Unit) {
        manager.setForce(true)
    }
    // Keyed on Unit, so the reset runs when FloatText leaves the composition and not on each
    // recomposition.
    DisposableEffect(Unit) {
        onDispose { manager.setForce(false) }
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 0.dp)
            .height(40.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // 切换输入方式
        TimbreIcons.Recorder(modifier = Modifier.clickable(onClick = onChange))
        // 文本输入
        TimbreViews.TextField(modifier = Modifier.weight(1f), text = text, onValueChange = {
            text = it
        })
        // 文本转语音
        TimbreViews.TransformButton(modifier = Modifier.clickable(onClick = {
            scope.launch {
                // Runs in the composition's scope, so leaving this view cancels a pending request.
                // Empty text is still sent, and a null result ends without calling onCompleted.
                val data = manager.tts(text)
                if (data != null) {
                    // rememberCoroutineScope runs on the composition's dispatcher, so onCompleted
                    // is called on the UI thread.
                    onCompleted(data)
                }
            }
        }))
    }
}

/**
 * Press-and-hold recording. A long press stops the monitor and starts the recorder. Every press
 * waits for release, and a completed release stops the recorder, checks the clip, converts it with
 * sts and passes a non-null result to onCompleted.
 */
@Composable
fun FloatRecord(
    modifier: Modifier = Modifier,
    onChange: () -> Unit,
    onCompleted: (AudioData) -> Unit,
    manager: FloatManager = koinInject(),
    monitor: FloatMonitor = koinInject()
) {
    // This context is captured by the gesture lambdas, which start and stop the recorder with it.
    val context = LocalContext.current
    // The layout matches FloatText, with the keyboard icon in place of the recorder icon.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 0.dp)
            .height(40.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // 切换输入方式
        TimbreIcons.Keyboard(modifier = Modifier.clickable(onClick = onChange))
        // 录制按钮
        TimbreViews.RecordButton(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .pointerInput(Unit) {
                    // pointerInput(Unit) never restarts the gesture block, so these lambdas keep
                    // the context, manager and monitor from the first composition.
                    detectTapGestures(
                        onLongPress = {
                            // 长按开启录制
                            // 长按停止悬浮球的监听
                            monitor.stop()
                            // 开始录制
                            manager.recorder.start(context = context)
                        },
                        onPress = {
                            // 触碰关闭录制
                            val isCompleted = tryAwaitRelease()
                            if (!isCompleted) {
                                // When the press is cancelled instead of released, this branch
                                // returns before recorder.stop or sts is reached.
                                manager.toast("已取消")
                                return@detectTapGestures
                            }
                            // 关闭录制
                            val data = manager.recorder.stop(context)

                            if (data.duration <= 2) {
                                // A duration of 2 or less is rejected. For example, 2 toasts and
                                // returns, while 3 goes on to the data check.
                                manager.toast("录制时间太短")
                                return@detectTapGestures
                            }

                            val base64 = data.data

                            if (base64 == null) {
                                // Missing data gets the same "too short" toast as a short
                                // duration, so the user sees no difference between the two.
                                manager.toast("录制时间太短")
                                return@detectTapGestures
                            }

                            val audio = manager.sts(data)
                            if (audio != null) {
                                // A null result from sts ends silently, with no toast and no
                                // callback.
                                onCompleted(audio)
                            }
                        }
                    )
                },
            title = if (manager.recorder.isRecording) "松开结束录音" else "按住开始录音"
        )
    }
}
