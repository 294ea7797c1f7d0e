/*
 * Provides Compose modifier extensions for clicks and custom background shapes, plus a box
 * composable and a string-to-color helper. The click modifiers all wrap clickable: one drops the
 * ripple, one ignores taps that come too soon after the last accepted one, and one runs its
 * callback only after the audio and overlay permissions are granted, checking audio first. The
 * shape modifiers build a Path inside drawWithCache, so it is rebuilt only when the size or
 * captured values change, and paint it behind the content.
 */
package com.sytaza.bsq.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.graphics.shapes.CornerRounding
import androidx.graphics.shapes.RoundedPolygon
import androidx.graphics.shapes.toPath
import androidx.navigation.NavController
import com.sytaza.bsq.context.App
import org.koin.compose.koinInject
import kotlin.math.abs
import kotlin.math.tan

@Composable
fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier {
    // Remembered so the same source survives recomposition. Passing indication as null is what
    // removes the ripple.
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    // Keyed on onClick, so clickable gets the same lambda instance until the caller passes a new
    // callback.
    val buttonClick: () -> Unit = remember(onClick) { { onClick() } }
    return this.then(
        clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClick = buttonClick
        )
    )
}

fun Modifier.throttleClick(interval: Long = 2000L, onClick: () -> Unit): Modifier = composed {
    // Starts at 0, so the first click passes, because the current epoch millis are far larger than
    // any normal interval.
    var lastClickTime by remember { mutableLongStateOf(0L) }
    val clickHandler = remember(interval, onClick) {
        {
            val now = System.currentTimeMillis()
            // The comparison is strict. With interval 2000, after a click at t=1000, a click at
            // t=3000 is ignored and a click at t=3001 fires.
            if (now - lastClickTime > interval) {
                lastClickTime = now
                onClick()
            }
        }
    }
    this.then(clickable(onClick = clickHandler))
}

/**
 * Reading this without a provider higher in the tree throws immediately.
 */
val LocalNavController = staticCompositionLocalOf<NavController> {
    error("NavController not provided")
}

@Composable
fun Modifier.requiredFloatPermissionClickable(enabled: Boolean = true, context: Context, model: App.AlertModel = koinInject(), callback: () -> Unit): Modifier {
    // The result code is ignored. Overlay permission is checked again on return from settings, and
    // the callback runs only if it was granted.
    val openDocumentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (Settings.canDrawOverlays(context)) {
            callback()
        }
    }
    val (isGrantedRecord, launcherRecord) = rememberPermission(android.Manifest.permission.RECORD_AUDIO)
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    // Not remembered, so it is rebuilt each recomposition and reads the current grant state. When
    // audio is missing, this tap only requests it, and the user must tap again to reach the
    // overlay step.
    val onclick : () -> Unit = {
        if (!isGrantedRecord) {
            model.showSnackbar(App.AudioPermissionMessage)
            launcherRecord()
        } else {
            if(!Settings.canDrawOverlays(context)) {
                openDocumentLauncher.launch(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${context.packageName}")
                    )
                )
            } else {
                callback()
            }
        }
    }
    return this.then(
        clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClick = onclick
        )
    )
}

@Composable
fun Modifier.drawArc(
    color: Color,
    arcHeight: Dp = 20.dp,
    curve: Dp = 20.dp
) = this.drawWithCache(remember<CacheDrawScope.() -> DrawResult>(arcHeight, curve, color) {
    {
        val heightPx = arcHeight.toPx()
        val curvePx = curve.toPx()
        val path = Path().apply {
            moveTo(0f, heightPx)
            // The control point sits at -heightPx. A quadratic curve's midpoint is halfway between
            // its ends and control, (heightPx + -heightPx)/2 = 0, so the arc peaks exactly at the
            // top edge.
            quadraticTo(size.width / 2, -heightPx, size.width, heightPx)
            lineTo(size.width, size.height)
            // By the same rule, the bottom edge's midpoint is at size.height - curvePx, so it bows
            // up by curvePx.
            quadraticTo(
                size.width / 2,
                size.height - curvePx * 2,
                0f,
                size.height
            )
            close()
        }

        onDrawBehind {
            drawPath(path, color)
        }
    }
})

// 定义一个类型安全的扩展函数，只适用于 Modifier
fun Modifier.drawTrapezoid(
    brush: Brush = Brush.linearGradient(
        colors = listOf(
            Color(0xFF7D7FFF),
            Color(0xFF7D7FFF)
        )
    ),
    angle: Float = 0.2f,
    radius: Float = 20f
): Modifier = this.drawWithCache {
    // A negative angle puts the high corner on the left and the sloped top running down to the
    // right. A positive angle mirrors this. With angle 0.2 and width 100, the low corner is about
    // 100 × tan(0.2) ≈ 20.3 px down. The corner rounding is minDimension / radius, so 200 / 20
    // gives 10 px.
    val path = if (angle < 0) {
        RoundedPolygon(
            floatArrayOf(
                0f, 0f,
                size.width, size.width * abs(angle).let { tan(it) },
                size.width, size.height,
                0f, size.height
            ),
            rounding = CornerRounding(size.minDimension / radius, 0.2f)
        )
    } else {
        RoundedPolygon(
            floatArrayOf(
                size.width, 0f,
                size.width, size.height,
                0f, size.height,
                0f,size.width * tan(angle)
            ),
            rounding = CornerRounding(size.minDimension / radius, 0.2f)
        )
    }
        .toPath().asComposePath()
    onDrawBehind {
        drawPath(path, brush)
    }
}

@Composable
fun TrapezoidBox(
    modifier: Modifier = Modifier,
    brush: Brush = Brush.linearGradient(
        colors = listOf(
            Color(0xFF7D7FFF),
            Color(0xFF7D7FFF)
        )
    ),
    angle: Float = 0.2f,
    radius: Float = 20f
) {
    // The Box has no content, so its size comes entirely from the modifier.
    Box(
        modifier = modifier.drawTrapezoid(
            brush, angle, radius
        )
    )
}

/**
 * The color is chosen deterministically from hashCode % 3, and null gives Transparent. Negative
 * hash codes give a remainder of -1 or -2, which fall into the else branch. The result is the
 * color's packed value bits as a Long.
 */
fun String?.randomColor(): Long {
    return this?.run {
        return when (this.hashCode()%3) {
            0 -> Color(0xFFE68CFF)
            1 -> Color(0xFFFFDB9C)
            else -> Color(0xFFC2FF66)
        }.value.toLong()
    } ?: Color.Transparent.value.toLong()
}
