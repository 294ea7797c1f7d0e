/*
 * Draws the "Settings" title in the default text colour.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SettingTitle: @Composable () -> Unit = {
  Text(text = "设置")
}
