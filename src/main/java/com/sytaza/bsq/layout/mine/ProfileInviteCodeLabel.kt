/*
 * Shows a fixed Chinese label for the invite-code field.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ProfileInviteCodeLabel() {
    Text("邀请码")
}
