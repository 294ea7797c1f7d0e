/*
 * Shows the black "Confirm log out?" question text.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val SettingLogoutPrompt: @Composable () -> Unit = {
  Text(text = "确认退出登陆?", color = Color.Black)
}
