package com.sytaza.bsq.ui.sheet

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sytaza.bsq.ui.Toaster

/**
 * Top-level val, so every caller reuses this one lambda instance.
 */
internal val lambda1: @Composable () -> Unit = { Toaster.TransformLoading(Modifier.size(150.dp)) }
/**
 * Same body as lambda1, but a separate object, so the two never compare equal.
 */
internal val lambda2: @Composable () -> Unit = { Toaster.TransformLoading(Modifier.size(150.dp)) }
