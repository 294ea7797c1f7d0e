/*
 * Draws the outlined date-range icon tinted white. Its null content description leaves it
 * unlabelled for accessibility services.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ProfileDateIcon() {
    Icon(
        imageVector = Icons.Outlined.DateRange,
        contentDescription = null,
        tint = Color.White
    )
}
