/*
 * Holds three composable lambdas, each showing one fixed Text string, stored as object vals so
 * every reference shares one instance.
 */
package com.sytaza.bsq.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object WheelDatePickerComposables {
  internal val lambda_1: @Composable () -> Unit = { Text("\u5e74\u4efd") }

  internal val lambda_2: @Composable () -> Unit = { Text("\u6708\u4efd") }

  internal val lambda_3: @Composable () -> Unit = { Text("\u65e5\u671f") }
}
