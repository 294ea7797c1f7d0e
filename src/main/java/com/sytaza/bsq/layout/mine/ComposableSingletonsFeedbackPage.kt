package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.sytaza.bsq.ui.noRippleClickable

internal object `ComposableSingletons$FeedbackPageKt` {
  internal val lambda_1: @Composable () -> Unit = { Text(text = "问题反馈") }

  /**
   * A null description leaves this back arrow out of accessibility readouts.
   */
  internal val lambda_2: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ArrowBack,
          contentDescription = null,
          tint = Color.White
      )
  }

  /**
   * The RowScope receiver means this label can only be invoked inside a Row scope.
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = {
      Text(
          text = "服务记录",
          modifier = Modifier.noRippleClickable {  }
      )
  }

  internal val lambda_4: @Composable () -> Unit = { Text(text = "问题描述") }

  internal val lambda_5: @Composable () -> Unit = { Text(text = "输入反馈内容") }

  /**
   * This field and lambda_7 have the same text and the same 10.dp padding, so they render
   * identically.
   */
  internal val lambda_6: @Composable () -> Unit = { Text(text = "选择模块", modifier = Modifier.padding(10.dp)) }

  internal val lambda_7: @Composable () -> Unit = { Text(text = "选择模块", modifier = Modifier.padding(10.dp)) }
}
