package com.sytaza.bsq

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Kept as one shared instance, so every recomposition passes the same lambda object.
 */
object MainActivityComposables {
    // White snackbar with black content for the main activity's snackbar host
    internal val snackbar: @Composable (data: SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            containerColor = Color.White,
            contentColor = Color.Black
        )
    }
}
