/*
 * Three composables each wrap a Box in drawTrapezoid with a brush, angle and radius, then inset it
 * by 10.dp. They differ only in brush and angle, and two of them host caller content in a
 * BoxScope.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Takes no content and uses angle -0.20f, the only negative angle here.
 */
@Composable
fun FreeCardBackground(modifier: Modifier = Modifier, brush: Brush) {
    // drawTrapezoid comes before padding, so it gets the box's full bounds while anything inside
    // is inset by 10.dp.
    Box(
        modifier = modifier
            .drawTrapezoid(brush =  brush, angle = -0.20f , radius = 10F)
            .padding(10.dp),
    )
}

/**
 * Uses a fixed blue-to-violet gradient. Only skew and radius can be set by callers.
 */
@Composable
fun CardBackground(
    modifier: Modifier = Modifier,
    skew: Float = 0.10f,
    radius: Float = 10F,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier
            .drawTrapezoid(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFF7DC4FF),
                        Color(0xFF7D7FFF)
                    )
                ),
                angle = skew,
                radius = radius
            )
            .padding(10.dp),
    ) {
        content()
    }
}

/**
 * Uses a fixed pale-yellow-to-white gradient with angle 0.15f and radius 10F. Only the modifier
 * and content are configurable.
 */
@Composable
fun VipCardBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier
            .drawTrapezoid(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFFFECB3),
                        Color(0xFFFFFFFF)
                    )
                ),
                angle = 0.15f,
                radius = 10F
            )
            .padding(10.dp),
    ) {
        content()
    }
}
