/*
 * Draws a black "Cancel" label. Its RowScope receiver lets SettingCancelButton pass it straight in
 * as TextButton content.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val SettingCancelLabel: @Composable RowScope.() -> Unit = {
  Text(text = "取消", color = Color.Black)
}
