/*
 * Builds the floating window's timbre picker from two screens: a three-column grid of the user's
 * favorites, and a tabbed pager in which each page loads and shows the timbre products of one
 * classify. The header and the pager share one pager state, so tapping a tab scrolls the pager and
 * swiping moves the highlighted tab. Each page fetches its group from the injected TimbreModel,
 * keyed by the classify's value. Every cell checks unlock rights when clicked. If rights are
 * missing, it opens a prompt and calls manager.back(); otherwise it writes the choice into
 * FloatParameter, which drives the selected highlight.
 */
package com.sytaza.bsq.floating.tab

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sytaza.bsq.api.KVPair
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.sytaza.bsq.floating.FloatManager
import com.sytaza.bsq.floating.FloatParameter
import com.sytaza.bsq.layout.timbre.TimbreModel
import com.sytaza.bsq.ui.AvatarImage
import com.sytaza.bsq.ui.TabClassifyHeader

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.koin.compose.koinInject

/**
 * Reads model.favorites directly, and its cells look and behave the same as the cells in a
 * classify page.
 */
@Composable
fun FloatTimbreFavoriteTab(modifier: Modifier = Modifier, model: User.BehaviorModel = koinInject()) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        itemsIndexed(model.favorites) { _, item ->
            FloatTimbreItem(Modifier.fillMaxWidth().height(80.dp), item)
        }
    }
}

@Composable
fun FloatTimbreTab(modifier: Modifier = Modifier, model: TimbreModel = koinInject()) {
    // Keyed on Unit, so the classifies are requested once when this enters composition, not again
    // on each recomposition.
    LaunchedEffect(Unit) {
        model.getClassifies()
    }

    val classifies = model.classifies

    // The page count lambda reads classifies.size, so no page is composed while the list is empty.
    val state = rememberPagerState { classifies.size }
    val coroutineScope = rememberCoroutineScope()

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TabClassifyHeader(list = classifies, selectedIdx = state.currentPage, stroke = BorderStroke(0.5.dp, Color.White), unselectedTextColor = Color.White) {
            coroutineScope.launch {
                // The header hands back the tab index, which is also the page index.
                state.animateScrollToPage(it)
            }
        }

        HorizontalPager(state = state, modifier = Modifier.weight(1f)) {
            // The page index is used directly as an index into classifies. This stays in range
            // because the page count comes from the same list.
            FloatTimbreClassifyList(Modifier.weight(1f), classifyPair = classifies[it])
        }
    }
}

@Composable
fun FloatTimbreClassifyList(
    modifier: Modifier = Modifier,
    classifyPair: KVPair,
    model: TimbreModel = koinInject()
) {
    // Keyed on the classify value, so the group is fetched again when the pager reuses this slot
    // for another classify. A null value makes the !! throw.
    LaunchedEffect(classifyPair.value) {
        model.getGroup(classifyPair.value!!)
    }

    // Until getGroup fills the entry for this key, the grid is shown empty.
    val data = (model.group[classifyPair.value] ?: emptyList())

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        itemsIndexed(data) { _, item ->
            FloatTimbreItem(Modifier.fillMaxWidth().height(80.dp), item)
        }
    }
}

@Composable
fun FloatTimbreItem(modifier: Modifier, model: TimbreProductEntity, parameter: FloatParameter = koinInject(), timbreModel: TimbreModel = koinInject(), manager: FloatManager = koinInject(), freeRightsModel: App.FreeRightsModel = koinInject(), alertModel: App.AlertModel = koinInject(), paymentRightsModel: User.PaymentRightsModel = koinInject(),) {
    // Rebuilt when the cell gets another product. The result is true only for the cell whose code
    // matches the code of parameter.timbre.
    val selected by remember(model) {
        derivedStateOf {
            parameter.timbre?.code == model.code
        }
    }
    BoxWithConstraints(modifier = modifier.clickable {
        // Products marked "free" depend on the global free rights, while all others are checked by
        // their own code. On either failure, the user gets a sheet or a dialog, the floating view
        // goes back, and the current selection is left unchanged.
        if (model.unlockType == "free") {
            if (!freeRightsModel.isEffected) {
                alertModel.toggleFreeDurationSheet()
                manager.back()

                return@clickable
            }
        } else {
            // runBlocking waits for the suspend rights check inside the click handler. A null code
            // makes the !! throw.
            if (!runBlocking { paymentRightsModel.isEffected(model.code!!) }) {
                alertModel.toggleDialog(model)
                manager.back()

                return@clickable
            }
        }

        // Clears the cached audio data, marks the type as "float" and stores the product. Storing
        // the product is what makes this cell's selected flag true.
        manager.setCacheAudioData(null)
        parameter.type = "float"
        parameter.timbre = model
    }) {
        // In an 80dp cell, the background is 56dp tall at the bottom and the avatar 72dp tall at
        // the top, so the two overlap. The name sits at the bottom on one line, ellipsized.
        FloatItemBackground(Modifier
            .height(this@BoxWithConstraints.maxHeight * 0.7f)
            .width(this@BoxWithConstraints.maxWidth)
            .align(Alignment.BottomCenter), selected)

        AvatarImage(Modifier
            .width(this@BoxWithConstraints.maxWidth)
            .height(this@BoxWithConstraints.maxHeight * 0.9f)
            .align(Alignment.TopCenter), name = model.code, url = model.imgUrl)

        Text(modifier = Modifier
            .fillMaxWidth()
            .padding(5.dp)
            .align(Alignment.BottomCenter), text = model.name ?: "", fontSize = 12.sp, fontWeight = FontWeight.W700, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
    }
}
