/*
 * Shows a short black warning that a deleted account cannot be restored.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val SettingDeleteAccountWarning: @Composable () -> Unit = {
  Text(text = "注销账号后将无法恢复", color = Color.Black)
}
