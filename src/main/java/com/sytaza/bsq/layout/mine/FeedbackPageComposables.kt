/*
 * Gathers the fixed texts and the icon of a feedback page as stateless composable lambdas in one
 * object, so the page can plug each into a slot without building it inline. None of them reads or
 * keeps state, so they can be called in any order and any number of times.
 */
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

internal object FeedbackPageComposables {
  internal val title: @Composable () -> Unit = { Text(text = "问题反馈") }

  /**
   * It uses the same arrow, tint and null description as the about page's back icon.
   */
  internal val backIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ArrowBack,
          contentDescription = null,
          tint = Color.White
      )
  }

  /**
   * It is declared with a RowScope receiver, so it can only be called where a RowScope is
   * available, such as inside a Row.
   */
  internal val serviceRecordAction: @Composable RowScope.() -> Unit = {
      Text(
          text = "服务记录",
          modifier = Modifier.noRippleClickable {  }
      )
  }

  internal val descriptionLabel: @Composable () -> Unit = { Text(text = "问题描述") }

  internal val contentPlaceholder: @Composable () -> Unit = { Text(text = "输入反馈内容") }

  /**
   * This field and selectModuleText have the same text and the same 10.dp padding, so they render
   * identically.
   */
  internal val selectModuleLabel: @Composable () -> Unit = { Text(text = "选择模块", modifier = Modifier.padding(10.dp)) }

  internal val selectModuleText: @Composable () -> Unit = { Text(text = "选择模块", modifier = Modifier.padding(10.dp)) }
}
