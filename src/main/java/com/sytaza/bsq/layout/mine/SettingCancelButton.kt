package com.sytaza.bsq.layout.mine

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * The content is SettingCancelLabel, so the button shows a black "Cancel" label.
 */
internal val SettingCancelButton: @Composable () -> Unit = {
  // The button does nothing on click; it only shows its label.
  TextButton(onClick = {
    }, content = SettingCancelLabel)
}
