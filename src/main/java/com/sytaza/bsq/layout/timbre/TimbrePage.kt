/*
 * Builds the timbre browsing page in Compose from data held by TimbreModel. The page stacks a
 * title, a horizontal row of recommended items, an image item, a classify tab header and a
 * horizontal pager with one three-column grid per classify. getRecommend and getClassifies are
 * started once when their composables enter composition, and each grid page loads its own group
 * through getGroup. Every card tap goes through one callback in TimbrePage, which opens the timbre
 * sheet or a dialog through AlertModel. The tab header and the pager share one PagerState, so a
 * tab tap moves the pager and a swipe changes the selected tab.
 */
package com.sytaza.bsq.layout.timbre

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sytaza.bsq.R
import com.sytaza.bsq.api.KVPair
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.sytaza.bsq.ui.AvatarImage
import com.sytaza.bsq.ui.CardBackground
import com.sytaza.bsq.ui.FreeCardBackground
import com.sytaza.bsq.ui.TabClassifyHeader
import com.sytaza.bsq.ui.randomColor

import org.koin.compose.koinInject

import kotlinx.coroutines.launch

@Composable
fun FreeList(
    modifier: Modifier = Modifier,
    timbreModel: TimbreModel = koinInject(),
    onClick: (TimbreProductEntity)->Unit
) {
    // Keyed on Unit, so the fetch runs when FreeList enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        timbreModel.getRecommend("time")
    }

    // Whatever list getRecommend leaves in recommend is rendered; before it finishes, the row
    // shows the current contents.
    val state = timbreModel.recommend

    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The position is passed on as the colour seed, so each card's tint follows its index, not
        // the product.
        itemsIndexed(state) { idx, it ->
            FreeCardItem(
                Modifier
                    .height(155.dp)
                    .width(120.dp)
                    .clickable {
                        onClick(it)
                    },
                idx,
                it
            )
        }
    }
}

/**
 * Layers are placed by fractions of the card's own size. At 155dp tall, the background covers the
 * lower 93dp (0.6) and the avatar the upper 124dp (0.8), so they overlap in the middle and the
 * name row sits over the background.
 */
@Composable
private fun FreeCardItem(modifier: Modifier = Modifier, idx:Number, model: TimbreProductEntity) {
    BoxWithConstraints(modifier) {
        val seed = idx.toString()
        // The seeded value is converted to ULong for Color's packed-value constructor, and the
        // gradient fades from that colour to transparent.
        val gradBrush = Brush.linearGradient(listOf(Color(seed.randomColor().toULong()), Color.Transparent))

        FreeCardBackground(
            Modifier
                .height(maxHeight * 0.6f)
                .width(maxWidth)
                .align(Alignment.BottomCenter), gradBrush)

        AvatarImage(
            Modifier
                .width(maxWidth)
                .height(maxHeight * 0.8f)
                .align(Alignment.TopCenter),
            url = model.imgUrl,
            name = model.code
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(5.dp)
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name the width left after the fixed 45dp badge, so long names
            // are cut with an ellipsis instead of pushing the badge out.
            Text(
                model.name ?: "",
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                fontWeight = FontWeight.W700,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // Any unlockType other than these four strings, including null, shows no badge.
            // CardItem uses the same mapping.
            when(model.unlockType){
                "payment" -> R.drawable.icon_pay
                "vip" -> R.drawable.icon_vip
                "free" -> R.drawable.icon_free
                "exchange" -> R.drawable.icon_time_free
                else -> null
            }?.also {
                Image(
                    painterResource(it), null,
                    Modifier.size(45.dp, 20.dp)
                )
            }
        }
    }
}

@Composable
private fun ClassifyList(
    modifier: Modifier = Modifier,
    index: Int,
    classifyPair: KVPair,
    onClick: (TimbreProductEntity)->Unit,
    timbreModel: TimbreModel = koinInject()
) {
    // Starts as an empty list, so the grid is blank until getGroup returns. With no keys, the
    // producer does not restart if classifyPair changes while this page stays composed.
    val state = produceState(listOf<TimbreProductEntity>()) {
        // Throws if the classify pair has a null value.
        value = timbreModel.getGroup(classifyPair.value!!)
    }

    LazyVerticalGrid(
        modifier = modifier,
        columns = GridCells.Fixed(3),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Items are keyed by position, so a reordered group reuses slots by index rather than by
        // product.
        itemsIndexed(state.value, key = { idx, _ -> idx }) { _, it ->
            CardItem(
                Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .clickable {
                        onClick(it)
                    },
                model = it
            )
        }
    }
}

/**
 * Same layering idea as FreeCardItem with larger fractions. On a 100dp card, the background fills
 * the lower 70dp and the avatar the upper 90dp, and the badge is stacked above the name at the
 * bottom start.
 */
@Composable
fun CardItem(modifier: Modifier, model: TimbreProductEntity) {
    BoxWithConstraints(modifier) {
        CardBackground(
            Modifier
                .height(maxHeight * 0.7f)
                .width(maxWidth)
                .align(Alignment.BottomCenter)) {}
        AvatarImage(
            Modifier
                .width(maxWidth)
                .height(maxHeight * 0.9f)
                .align(Alignment.TopCenter),
            url = model.imgUrl,
            name = model.code
        )

        Column(
            modifier = Modifier.fillMaxWidth().padding(5.dp)
                .align(Alignment.BottomStart),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            when(model.unlockType){
                "payment" -> R.drawable.icon_pay
                "vip" -> R.drawable.icon_vip
                "free" -> R.drawable.icon_free
                "exchange" -> R.drawable.icon_time_free
                else -> null
            }?.also {
                Image(
                    painterResource(it), null,
                    Modifier.size(45.dp, 20.dp)
                )
            }
            Text(
                model.name ?: "",
                fontSize = 18.sp,
                fontWeight = FontWeight.W700,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TimbrePage(
    modifier: Modifier = Modifier,
    mode: String, timbreModel: TimbreModel,
    usePaymentRightsModel: User.PaymentRightsModel = koinInject(),
    alertModel: App.AlertModel = koinInject()
) {
    val scope = rememberCoroutineScope()
    // Free items open directly; others only when the payment right is in effect, otherwise a dialog is shown
    val openIt: (TimbreProductEntity)->Unit = {
        if(it.unlockType=="free"){
            alertModel.toggleTimbreSheet(it)
        }else{
            // The payment-right check is suspending, so it runs in the page's remembered scope.
            // The tap handler returns before the sheet or dialog decision is made.
            scope.launch {
                // Throws if a non-free product has a null code.
                if(usePaymentRightsModel.isEffected(it.code!!)){
                    alertModel.toggleTimbreSheet(it)
                }else{
                    alertModel.toggleDialog(it)
                }
            }
        }
    }

    // Loads the classify list once when the page enters composition; the tabs and pager stay empty
    // until it fills.
    LaunchedEffect(Unit) {
        timbreModel.getClassifies()
    }

    val classifies = timbreModel.classifies
    // The page count lambda reads classifies.size each time it is called, so the pager grows from
    // zero pages once the classifies arrive.
    val pagerState = rememberPagerState { classifies.size }
    val coroutineScope = rememberCoroutineScope()

    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        userScrollEnabled = true
    ) {
        item(content = TimbrePageComposables.titleItem)

        item {
            FreeList(Modifier.fillMaxWidth(), onClick = openIt)
        }

        item(content = TimbrePageComposables.allTimbreImageItem)

        item {
            // selectedIdx follows the pager's current page, so a swipe also moves the tab
            // highlight. A tap hands its index to animateScrollToPage.
            TabClassifyHeader(
                list = classifies,
                selectedIdx = pagerState.currentPage
            ) {
                coroutineScope.launch {
                    pagerState.animateScrollToPage(it)
                }
            }
        }

        item {
            // Each page builds its own ClassifyList, so each classify's group is fetched when its
            // page is composed.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxHeight())
            {i->
                ClassifyList(
                    modifier = Modifier.heightIn(max = 800.dp),
                    index = i,
                    classifyPair = classifies[i],
                    onClick = openIt
                )
            }
        }
    }
}
