/*
 * Draws a red "Confirm" label. Its RowScope receiver lets it serve as button content, the
 * counterpart of SettingCancelText.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val SettingConfirmText: @Composable RowScope.() -> Unit = {
  Text(text = "确认", color = Color.Red)
}
