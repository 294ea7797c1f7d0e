/*
 * Renders two kinds of tab header in Compose. TabHeader draws a bold title and, when selected, a
 * gradient underline whose width comes from the title's measured pixel width, which is kept in
 * remembered state. TabClassifyHeader lays out the labels of a KVPair list as a horizontally
 * scrolling row of chips, outlining the unselected chips and filling the selected one with a
 * gradient. Neither tracks selection itself: the caller passes which tab is selected and, for the
 * chip row, receives tapped indices through onChange and must pass the new index back in.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.api.KVPair

/**
 * Shows name as a large bold title; the Box takes its size from the Text, so the underline sits
 * along the bottom edge of the text.
 */
@Composable
fun TabHeader(
    modifier: Modifier = Modifier,
    name: String,
    selected: Boolean,
) {
    // Holds the text width in pixels and starts at 0, so the underline is zero-wide on the first
    // frame and widens once onGloballyPositioned writes the real width and triggers recomposition.
    var textWidth by remember { mutableIntStateOf(0) }
    Box(modifier, contentAlignment = Alignment.Center) {
        if (selected) {
            // Gradient underline sized to the measured text width
            val density = LocalDensity.current
            // Converts pixels to dp with the current density; for example, a 300 px title at
            // density 3 gives a 100 dp underline.
            val textWidthDp = with(density) {
                textWidth.toDp()
            }
            Box(
                Modifier
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(red = 196, green = 235, blue = 255),
                                Color(red = 147, green = 166, blue = 254)
                            )
                        ), RoundedCornerShape(50)
                    )
                    .height(10.dp)
                    .width(textWidthDp)
                    .align(Alignment.BottomCenter)
            )
        }
        // Declared after the underline so that it is drawn on top of it.
        Text(
            name,
            modifier = Modifier.onGloballyPositioned { c -> textWidth = c.size.width },
            color = if (selected) Color.Unspecified else {
                Color.LightGray.copy(alpha = 0.5f)
            },
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Each index of list becomes one chip, and only the chip whose index equals selectedIdx is filled,
 * so an out-of-range selectedIdx leaves every chip outlined.
 */
@Composable
fun TabClassifyHeader(
    modifier: Modifier = Modifier,
    list: List<KVPair> = listOf(),
    selectedIdx: Int,
    stroke: BorderStroke = BorderStroke(
        .5.dp, color = Color(red = 67, green = 142, blue = 255)
    ),
    unselectedTextColor: Color = Color(red = 67, green = 142, blue = 255),
    onChange: (Int) -> Unit
) {
    LazyRow(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Tapping any chip, including the selected one, reports its index through onChange and
        // does not change the selection by itself.
        items(list.size) { idx ->
            if (idx != selectedIdx) {
                Box(
                    modifier = Modifier
                        .border(stroke, RoundedCornerShape(12.dp))
                        .clickable { onChange(idx) }
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A null label shows as an empty chip that keeps only its padding and border.
                    Text(
                        list[idx].label ?: "",
                        color = unselectedTextColor,
                        fontSize = 16.sp,
                    )
                }
            } else {
                Box(
                    modifier = Modifier
                        .clickable { onChange(idx) }
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    Color(red = 124, green = 102, blue = 255),
                                    Color(red = 67, green = 98, blue = 255),
                                )
                            ), RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        list[idx].label ?: "",
                        color = Color.White, fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
