/*
 * Shows a fixed Chinese title for the user's invite code.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ProfileInviteCodeTitle() {
    Text("我的邀请码")
}
