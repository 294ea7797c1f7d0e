/*
 * Shows a fixed Chinese label for the gender field.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ProfileGenderLabel() {
    Text("性别")
}
