/*
 * Renders one row of a paged list of account records, with a fixed title and the record's date on
 * the left and a signed, colored amount on the right. The record is read by index from the paging
 * items, so it may be null while that page is still loading, and every field access is null-safe.
 * The record's mode alone decides both the sign and the color of the amount.
 */
package com.sytaza.bsq.layout.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.sytaza.bsq.api.UserAccountDetailRecord
import com.sytaza.bsq.ui.toMoney

@Composable
fun LazyItemScope.CashListItem(lazyPagingItems: LazyPagingItems<UserAccountDetailRecord>,
                               index: Int, unit: String = "元") {
    // Reading LazyPagingItems by index also tells Paging which position was accessed, which can
    // trigger a load of further pages. The result is null for a placeholder that is not loaded
    // yet.
    val item = lazyPagingItems[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF063460))
            .padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Text(text = "金币兑换现金", fontSize = 18.sp)
            Text(
                text = item?.transDate.toString(),
                color = Color.LightGray.copy(alpha = 0.5f),
                fontSize = 12.sp
            )
        }
        val amount = item?.transAmount?.toMoney()
        // Only mode 1 gets a minus sign. Any other mode, and a null item, gets a plus. For
        // example, an amount formatted as 12.50 with the default unit shows as -12.50 元 in mode 1.
        val amountText = if (item?.mode == 1) {
            "-$amount $unit"
        } else {
            "+$amount $unit"
        }
        val amountColor = if (item?.mode == 1) {
            // The alpha byte 0x40 is 64 of 255, so amounts in mode 1 show the same orange at about
            // 25% opacity, while all other amounts use it fully opaque.
            Color(0x40FF7B00)
        } else {
            Color(0xFFFF7B00)
        }
        Text(
            text = amountText,
            color = amountColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.W700
        )
    }
}
