/*
 * Draws two tab headers for a pager, marking the one whose index equals the pager's current page
 * as selected. Tapping a header animates the pager to that page. The list order of the tabs must
 * match the pager's page order.
 */
package com.sytaza.bsq.layout.cash

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytaza.bsq.ui.TabHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ExchangeHistoryTabRow(state: PagerState, scope: CoroutineScope) {
    val tabs = listOf("现金记录", "金币记录")
    Row(
        horizontalArrangement = Arrangement.spacedBy(30.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The list index doubles as the page index, so the first title maps to page 0 and the
        // second to page 1.
        tabs.forEachIndexed { index, title ->
            TabHeader(
                modifier = Modifier.clickable {
                    // animateScrollToPage is a suspend function, so it is launched in the caller's
                    // scope from the non-suspending click handler.
                    scope.launch {
                        state.animateScrollToPage(index)
                    }
                },
                name = title,
                selected = index == state.currentPage,
            )
        }
    }
}
