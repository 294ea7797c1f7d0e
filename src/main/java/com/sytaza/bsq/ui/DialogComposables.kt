/*
 * Holds composable lambdas in BoxScope that render nothing, for use as empty slot content.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object DialogComposables {
  internal val lambda_1: @Composable BoxScope.() -> Unit = {}

  internal val lambda_2: @Composable BoxScope.() -> Unit = {}

  internal val emptyCardContent: @Composable BoxScope.() -> Unit = {}
}
