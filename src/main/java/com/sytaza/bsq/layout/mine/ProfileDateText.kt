/*
 * Shows a fixed Chinese prompt to pick a date, padded by 10 dp on all four sides.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ProfileDateText() {
    Text("选择日期", modifier = Modifier.padding(10.dp))
}
