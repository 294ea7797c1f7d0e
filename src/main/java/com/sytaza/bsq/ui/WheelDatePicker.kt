/*
 * Shows a bottom sheet with three snapping vertical wheels for year, month and day, and reports
 * the chosen date as a yyyy-MM-dd string. The incoming string is parsed into a YMD held as local
 * state. Each wheel writes its pick back into that state with copy. Nothing is reported until the
 * sheet is dismissed, when the state is formatted with the day clamped to the month. A standalone
 * main prints a rotation of a small list around a chosen element.
 */
package com.sytaza.bsq.ui

import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** A date as the three wheels pick it; day may run past the month's end until format() clamps it. */
data class YMD(val year: Int, val month: Int, val day: Int)

/**
 * Example: YMD(2024, 2, 31) gives "2024-02-29", because 2024 is a leap year and lengthOfMonth is
 * 29. LocalDate.of throws on a month outside 1..12, which the month wheel never offers.
 */
private fun YMD.format(): String {
    // The day wheel always offers 1..31, so clamp to the length of the chosen month
    val firstOfMonth = LocalDate.of(this.year, this.month, 1)
    return firstOfMonth.withDayOfMonth(minOf(this.day, firstOfMonth.lengthOfMonth()))
        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
}

/**
 * Parsing is strict to the yyyy-MM-dd pattern, so any other input throws DateTimeParseException
 * and the picker's value must already be in that form.
 */
private fun String.toYMD() : YMD {
    val date = LocalDate.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    return YMD(date.year, date.monthValue, date.dayOfMonth)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WheelDatePicker(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit,
    // yyyy-MM-dd
    value: String,
    onChange: (newValue: String) -> Unit) {
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Remembered without a key, so value is read only on first composition, and later changes to
    // value do not reset the wheels while the sheet stays composed.
    var ymd by remember { mutableStateOf(value.toYMD()) }

    // Dismissal is the only point where onChange fires, so wheel moves stay local until the sheet
    // closes.
    ModalBottomSheet(
        onDismissRequest = {
            onChange(ymd.format())
        },
        modifier = modifier
            .imePadding()
            .fillMaxHeight(0.3f),
        sheetState = bottomSheetState,
        containerColor = Color(0xFF7D7FFF),
        dragHandle = { title() },
        content = { Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,

            ) {
            InfiniteWheel(
                Modifier.weight(1f),
                unit = { Text(text = "年", fontSize = 20.sp) },
                items = (1900 .. LocalDate.now().year).toList(),
                selected = ymd.year
            ) {
                ymd = ymd.copy(year = it)
            }
            InfiniteWheel(
                Modifier.weight(1f),
                unit = { Text(text = "月", fontSize = 20.sp) },
                items = (1 .. 12).toList(),
                selected = ymd.month
            ) {
                ymd = ymd.copy(month = it)
            }
            InfiniteWheel(
                Modifier.weight(1f),
                unit = { Text(text = "日", fontSize = 20.sp) },
                items = (1 .. 31).toList(),
                selected = ymd.day
            ) {
                ymd = ymd.copy(day = it)
            }
        } }
    )

}

/**
 * Draws one wheel slot: the centered slot in a larger default color with a half-width underline,
 * and every other slot in translucent white at 18sp.
 */
@Composable
private fun TextView(modifier: Modifier = Modifier,
                     value: Int,
                     selected: Boolean) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            // -1 marks an empty padding slot
            text = if (value == -1) " " else value.toString(),
            color = if (selected) Color.Unspecified else Color(0x40FFFFFF),
            fontSize = if (selected) 24.sp else 18.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center
        )
        if (selected) {
            HorizontalDivider(modifier = Modifier.fillMaxWidth(0.5f), thickness = 1.dp)
        }
    }
}

@Composable
private fun InfiniteWheel(
    modifier: Modifier = Modifier,
    unit: @Composable () -> Unit,
    items: List<Int> = listOf(),
    selected: Int,
    onChange: (newValue: Int) -> Unit
) {
    // Two empty slots on each side so the first and last items can reach the center
    var wheelItems by remember { mutableStateOf(listOf(-1, -1) + items + listOf(-1, -1)) }
    // The two leading padding slots shift every index by two, so a selected month of 1 starts at
    // page 2. wheelItems is remembered without a key, so a later change to items is not picked up.
    val pagerState = rememberPagerState(initialPage = wheelItems.indexOf(selected)) {
        wheelItems.size
    }
    // Keyed on page and scroll flag, the effect reruns on each page change and each time scrolling
    // starts or stops. Reporting only while a scroll is in progress means the first composition
    // does not echo the initial value back through onChange.
    LaunchedEffect(pagerState.currentPage, pagerState.isScrollInProgress) {
        if (pagerState.isScrollInProgress) {
            onChange(wheelItems[pagerState.currentPage])
        }
    }
    Column(modifier.fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
        unit()
        // About five 30dp slots fit in 150dp, with the current one snapped to the center, which is
        // why two padding slots on each side are enough.
        VerticalPager(state =  pagerState, modifier = Modifier.height(150.dp), pageSize = PageSize.Fixed(30.dp), snapPosition = SnapPosition.Center, contentPadding = PaddingValues(vertical = 5.dp)) {
            TextView(
                value = wheelItems[it],
                selected = it == pagerState.currentPage,
            )
        }
    }
}

/**
 * With 10 items and "5" at index 4, half is 6; index+half is 10, so the printed list is unchanged.
 * At index 7, the else branch moves items 1 and 2 behind the rest, so the list starts at "3".
 */
fun main() {
    val days = (1 .. 10).toList().map { it.toString() }
    val selectDay = "5"
    val index = days.indexOf(selectDay)
    // Integer division gives 10/2 + 1 = 6 for ten items.
    val half = (days.size/2 + 1)
    if (index < half) {
        days.subList(0, index+half).let {
            print("$index -> $half -> "+ (days.subList(index+half, days.size) + it))
        }
    } else {
        days.subList(0, index-half+1).let {
            print("$index -> $half -> "+ (days.subList(index-half+1, days.size) + it))
        }
    }
}
