/*
 * Holds two composable lambdas, a fixed title text and a back-arrow icon, that callers can pass
 * wherever a no-argument composable slot is expected.
 */
package com.sytaza.bsq.layout.payment

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object PurchasePageComposables {
    internal val title: @Composable () -> Unit = {
        Text(text = "确认订单")
    }
    /**
     * A null contentDescription means accessibility services skip the icon, and the ARGB tint
     * 0xFFFFFFFF is opaque white.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = null,
            tint = Color(0xFFFFFFFF)
        )
    }
}
