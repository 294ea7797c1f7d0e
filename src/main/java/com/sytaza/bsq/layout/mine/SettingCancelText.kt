package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Same label and colour as SettingCancelLabel, a black "Cancel".
 */
internal val SettingCancelText: @Composable RowScope.() -> Unit = {
  Text(text = "取消", color = Color.Black)
}
