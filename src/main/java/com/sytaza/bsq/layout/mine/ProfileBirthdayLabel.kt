/*
 * Shows a fixed Chinese label for the birth-date field.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ProfileBirthdayLabel() {
    Text("出生日期")
}
