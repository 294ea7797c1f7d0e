/*
 * Provides one reusable composable lambda that draws the filled back-arrow icon tinted white.
 */
package com.sytaza.bsq.layout.webview

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object WebPageComposables {
    /**
     * Held as a lambda value so it can be passed straight into a composable slot; the null
     * contentDescription leaves it unannounced by accessibility services.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = null,
            tint = Color.White,
        )
    }
}
