package com.sytaza.bsq.layout.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A null contentDescription makes screen readers skip the arrow; the white tint matches
 * unlockedTimbreBackIcon and favoriteTimbreBackIcon.
 */
internal val SettingBackIcon: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White)
}
