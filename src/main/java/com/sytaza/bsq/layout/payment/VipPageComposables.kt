/*
 * Holds a fixed title and a back-arrow icon as composable lambdas, each created once when the
 * object is first used.
 */
package com.sytaza.bsq.layout.payment

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object VipPageComposables {
    internal val title: @Composable () -> Unit = {
        Text(text = "会员购买")
    }
    /**
     * The icon gets no accessibility description and is tinted opaque white through the ARGB value
     * 0xFFFFFFFF.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = null,
            tint = Color(0xFFFFFFFF)
        )
    }
}
