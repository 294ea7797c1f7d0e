/*
 * Holds three composable lambdas for an invite screen: a fixed Chinese title, a white back arrow
 * and a white share icon. Each is created once as an object property, so every caller gets the
 * same lambda instance instead of a new one.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object InvitePageComposables {
    val title: @Composable () -> Unit = {
        Text("邀请有礼")
    }

    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = null,
            tint = Color.White
        )
    }

    /**
     * The RowScope receiver means this lambda can only be invoked inside a row scope, unlike the
     * two lambdas above.
     */
    val shareIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Share,
            contentDescription = null,
            tint = Color.White
        )
    }
}
