/*
 * Draws a white back-arrow icon. Its null content description leaves it unlabelled for
 * accessibility services.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ProfileBackIcon() {
    Icon(
        imageVector = Icons.Filled.ArrowBack,
        contentDescription = null,
        tint = Color.White
    )
}
