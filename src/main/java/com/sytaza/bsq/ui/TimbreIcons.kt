/*
 * Holds fixed 32dp drawable icons for Compose screens.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.sytaza.bsq.R

object TimbreIcons {

    /**
     * Each icon's contentDescription is null, so accessibility services treat it as decorative.
     * The size is added after the caller's modifier, so a size set earlier by the caller takes
     * precedence.
     */
    @Composable
    fun Again(modifier: Modifier = Modifier) {
        androidx.compose.foundation.Image(
            painter = painterResource(id = com.sytaza.bsq.R.drawable.icon_refresh),
            contentDescription = null,
            modifier = modifier.size(32.dp)
        )
    }

    @Composable
    fun Recorder(modifier: Modifier = Modifier) {
        androidx.compose.foundation.Image(
            painter = painterResource(id = R.drawable.icon_recorder_outline),
            contentDescription = null,
            modifier = modifier.size(32.dp)
        )
    }

    @Composable
    fun Keyboard(modifier: Modifier = Modifier) {
        androidx.compose.foundation.Image(
            painter = painterResource(id = R.drawable.icon_keyboard),
            contentDescription = null,
            modifier = modifier.size(32.dp)
        )
    }

}
