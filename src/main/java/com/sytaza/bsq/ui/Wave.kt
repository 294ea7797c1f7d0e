/*
 * Draws a voice-message pill: the audio bytes are reduced to about `bins` amplitude values, which
 * `Waveform` draws as vertical bars on a canvas, followed by the duration text and a play/stop
 * icon. The icon is wired to an `AppPlayerModel` held for the composable's lifetime.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.R
import com.sytaza.bsq.api.AudioData
import com.sytaza.bsq.audio.AppPlayerModel
import kotlin.math.abs

@Composable
fun WaveVisualizing(
    modifier: Modifier = Modifier,
    data: AudioData? = null,
    enabled: Boolean = false,
    bins: Int = 70
) {
    // Held in `remember`, so the same player survives recomposition and its `isPlaying` state
    // drives the icon.
    var playerModel by remember { mutableStateOf(AppPlayerModel()) }
    // Keyed on the byte array, so amplitudes are recomputed only when a different array is passed.
    val amplitudes by remember(data?.data) {
        derivedStateOf {
            val bytes = data?.data
            // Shown when there is no audio, so the pill still displays a sample waveform.
            if (bytes == null || bytes.isEmpty()) listOf(0.4, 0.3, 0.2, 0.1, -0.2, -0.3, -0.4)
            else {
                // For example, 700 bytes and 70 bins give chunks of 10 and 70 bars, while 705
                // bytes give 71 chunks, the last holding 5; fewer bytes than bins gives one bar
                // per byte.
                val chunkSize = (bytes.size / bins).coerceAtLeast(1)
                // Average the positive samples of each chunk (0 when it has none) and map the
                // result to [-1, 1]
                bytes.toList().chunked(chunkSize).map { chunk ->
                    val normalized = (chunk.filter { it > 0 }.ifEmpty { listOf<Byte>(0) }.average().plus(127)) / 255.0
                    // A chunk with no positive bytes gives 127/255·2−1 ≈ −0.004, an average of 64
                    // gives ≈ 0.498, and the maximum of 127 gives ≈ 0.992.
                    normalized * 2 - 1
                }
            }
        }
    }
    Row(
        modifier = modifier
            .background(color = Color(0x40ffffff), shape = RoundedCornerShape(50))
            .padding(Dp(8f)),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dp(12f)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Waveform(
                modifier = Modifier.fillMaxHeight(),
                amplitudes = amplitudes
            )
            Spacer(Modifier.weight(1f))
            Text(text = data?.duration.parseDuration(), fontSize = 16.sp)
            val painter = painterResource(
                if (enabled) {
                    // When enabled, the icon follows playback; otherwise the disabled icon is
                    // shown.
                    if (playerModel.isPlaying) R.drawable.icon_voice_stop
                    else R.drawable.icon_voice_play
                } else R.drawable.icon_voice_play_disabled
            )
            Icon(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .noRippleClickable(enabled) {
                        // Tapping pauses playback if it is running; otherwise it plays the bytes,
                        // and does nothing when there is no data.
                        if (playerModel.isPlaying) playerModel.pause()
                        else data?.data?.let { playerModel.play(it) { } }
                    },
                tint = Color.Unspecified
            )
        }
    }
}


@Composable
fun Waveform(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFF0066FF),
    spacing: Float = 10f,
    strokeWidth: Float = 6f,
    amplitudes: List<Double>
) {
    Canvas(modifier = modifier) {
        amplitudes.forEachIndexed { index, amplitude ->
            val x = index * spacing
            // The line length is height·|1−2|a||, so a = 0.5 draws only a dot, while 0.1 and 0.9
            // both span 80% of the height.
            val y0 = size.height * (1f - abs(amplitude))
            val y1 = size.height * abs(amplitude)
            // Zero and negative amplitudes, such as empty chunks, are drawn in half-transparent
            // white.
            val lineColor = if (amplitude > 0) color else Color.White.copy(alpha = 0.5f)

            drawLine(
                color = lineColor,
                start = Offset(x, y0.toFloat()),
                end = Offset(x, y1.toFloat()),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
        }
    }
}
