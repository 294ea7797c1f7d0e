/*
 * Renders a list of AggregationItem rows inside a rounded LazyColumn with a dark background. Each
 * row shows the item's optional icons, its title, an optional suffix and a trailing arrow, and
 * thin dividers appear only between rows. A tap launches the item's suspend clickable in a
 * coroutine scope tied to the composition, passing it the NavController read from
 * localNavController and the item's href. The default handler navigates only when href is
 * non-null.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * 聚合列表的一项: a vector or a painter icon, the title, an optional suffix on the right, and the
 * click, which by default navigates to href.
 */
data class AggregationItem(
    val image: ImageVector? = null,
    val painter: Painter? = null,
    val title: String,
    val suffix: String? = null,
    val href: String? = null,
    val clickable: suspend (NavController, String?) -> Unit = { nav, href -> href?.let { nav.navigate(it) } },
)

/**
 * 我的页面的聚合列表
 * @param modifier 主布局修饰符
 * @param items 所有项
 */
@Composable
fun AggregationList(
    modifier: Modifier = Modifier,
    items: List<AggregationItem>,
) {
    val nav = localNavController.current
    // This scope is cancelled when the list leaves the composition, which also cancels any click
    // handler that is still suspended.
    val scope = rememberCoroutineScope()
    LazyColumn(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF063460)),
        contentPadding = PaddingValues(
            horizontal = 10.dp, vertical = 5.dp
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The index is used only to decide which rows get a divider.
        itemsIndexed(items = items) { i, it ->
            Row(
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 10.dp)
                    .clickable {
                        // The clickable modifier takes a plain lambda, so the suspend handler must
                        // run in a coroutine. Each tap starts a new one, so rapid taps can run the
                        // handler more than once.
                        scope.launch {
                            it.clickable(nav,it.href)
                        }
                    },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The image and painter are checked separately: an item with both shows two icons,
                // and one with neither starts directly with the title.
                if (it.image != null) {
                    Icon(
                        imageVector = it.image,
                        null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.White
                    )
                }
                if (it.painter != null) {
                    Icon(
                        painter = it.painter,
                        null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.White
                    )
                }
                Text(
                    it.title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W400,
                    color = Color.White
                )
                // The weighted spacer takes all leftover width, which pushes the suffix and arrow
                // to the right edge.
                Spacer(Modifier.weight(1f))
                if (it.suffix != null) {
                    Text(
                        it.suffix, fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        color = Color(0x40FFFFFF),
                    )
                }
                // The arrow is drawn for every item, even when href is null and the default click
                // does nothing.
                Icon(
                    Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                    null, modifier = Modifier.size(18.dp),
                    tint = Color(0x40FFFFFF),
                )
            }
            // Only rows before the last get a divider: with 3 items, indices 0 and 1 get one and
            // index 2 does not. An empty list draws no rows and no dividers.
            if (i < items.size - 1) HorizontalDivider(
                thickness = 0.5.dp,
                color = Color(0x20D8D8D8)
            )
        }
    }
}
