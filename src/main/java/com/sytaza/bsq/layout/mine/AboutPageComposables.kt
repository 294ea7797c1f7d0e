/*
 * Holds two stateless composable lambdas, a fixed title text and a white back-arrow icon, kept as
 * vals so a page can pass them straight into slot parameters.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object AboutPageComposables {
  internal val title: @Composable () -> Unit = { Text(text = "关于") }

  /**
   * contentDescription is null, so accessibility services announce nothing for this icon.
   */
  internal val backIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ArrowBack,
          contentDescription = null,
          tint = Color.White
      )
  }
}
