/*
 * Wraps content in MaterialTheme using the fixed dark AppColors scheme, and makes white, the
 * scheme's onBackground, the default content colour.
 */
package com.sytaza.bsq.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * The app's colours: light text on its dark, violet backgrounds.
 */
private val AppColors = darkColorScheme(
    primary = Color(0xFF7D7FFF),
    onPrimary = Color.White,
    secondary = Color(0xFF0022FF),
    onSecondary = Color.White,
    background = Color(0xFF1B1533),
    onBackground = Color.White,
    surface = Color(0xFF231C40),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF063460),
    onSurfaceVariant = Color(0xFFD8D8D8),
)

@Composable
fun AndroidTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColors) {
        // Material3's LocalContentColor defaults to black, so without this provider any Text or
        // Icon drawn outside a Surface and given no colour would be black on these dark
        // backgrounds.
        CompositionLocalProvider(LocalContentColor provides AppColors.onBackground, content = content)
    }
}
