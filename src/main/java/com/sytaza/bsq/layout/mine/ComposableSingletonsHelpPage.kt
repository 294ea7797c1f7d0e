package com.sytaza.bsq.layout.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Every lambda here is stateless, so each field is built once and reused across recompositions.
 */
internal object `ComposableSingletons$HelpPageKt` {
  internal val lambda_1: @Composable () -> Unit = { Text(text = "帮助与反馈") }

  internal val lambda_2: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ArrowBack,
          contentDescription = null,
          tint = Color.White
      )
  }

  internal val lambda_3: @Composable () -> Unit = {
      Text(
          text = "输入关键词查询",
          color = Color(1090519039),
          fontSize = 16.sp
      )
  }

  /**
   * With no tint set, the search icon takes the ambient content color rather than white.
   */
  internal val lambda_4: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Default.Search,
          contentDescription = null
      )
  }

  /**
   * This draws the same white back arrow as lambda_2, but it is a separate instance.
   */
  internal val lambda_5: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ArrowBack,
          contentDescription = null,
          tint = Color.White
      )
  }
}
