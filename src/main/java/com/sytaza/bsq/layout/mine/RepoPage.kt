/*
 * Renders the "mine" section's timbre and voice-package grids. Item composables draw their artwork
 * in full colour when phase is 1 and in grayscale otherwise. The list composables lay items out
 * three per row and show a "暂无数据" placeholder when there is nothing to show. Two full-screen pages
 * wrap a timbre list under a centred top app bar with a back button. Data comes either from a
 * one-time UserPowerApi fetch in a LaunchedEffect keyed on Unit, or from the injected behavior
 * model after its init call.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.api.AudioPackageProductEntity
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.api.UserPowerApi
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.sytaza.bsq.ui.AvatarImage
import com.sytaza.bsq.ui.drawTrapezoid
import com.sytaza.bsq.ui.localNavController
import com.sytaza.bsq.ui.safeNavigate
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Draws one timbre card: a gradient trapezoid behind the artwork, with the name underneath. Phase
 * 1 gives a purple gradient end and full saturation; any other phase gives light gray and a
 * grayscale image.
 */
@Composable
internal fun TimbreItem(
    modifier: Modifier = Modifier,
    entity: TimbreProductEntity,
    phase: Int,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The caller's modifier is applied to this inner Box, not to the Column. In TimbreList the
        // clickable area is therefore the artwork box only, and the name text below it does not
        // respond to taps.
        Box(modifier.fillMaxWidth()) {
            // The trapezoid fills the lower 80% of the box height and is pinned to the bottom, so
            // the top of the artwork rises above it. Its gradient runs from transparent to the
            // phase colour.
            Box(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(.8f)
                    .drawTrapezoid(
                        Brush.linearGradient(
                            listOf(
                                Color.Transparent,
                                when (phase) {
                                    1 -> Color(0xFF7D7FFF)
                                    else -> Color.LightGray
                                }
                            )
                        ),
                        .15f,
                        10f,
                    )
                    .align(Alignment.BottomCenter)
            )
            // Declared after the trapezoid, so it paints on top of it, anchored to the top centre
            // of the box.
            AvatarImage(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter),
                url = entity.imgUrl,
                name = entity.code,
                filter = ColorFilter.colorMatrix(ColorMatrix().apply {
                    setToSaturation(
                        when (phase) {
                            1 -> 1.0f   // 原彩
                            else -> 0f    // 灰度
                        }
                    )
                })
            )
        }
        // With one line and an ellipsis, a long name is cut off instead of wrapping onto extra
        // lines.
        Text(
            "${entity.name}",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Only displays the list it is given and loads nothing itself. The alert and payment-rights models
 * are injected through Koin unless the caller passes them.
 */
@Composable
private fun TimbreList(
    modifier: Modifier = Modifier,
    list: List<TimbreProductEntity>,
    phase: Int,
    alert: App.AlertModel = koinInject(),
    accounts: User.PaymentRightsModel = koinInject(),
) {
    // This also shows while a page's fetch is still running, because the pages start with an empty
    // state list.
    if (list.isEmpty()) Box(modifier.fillMaxSize(), Alignment.Center) { Text("暂无数据") }
    else {
        val scope = rememberCoroutineScope()
        // Free items open the timbre sheet straight away. Other items go through openTimbre
        // with the payment-rights model, launched in this composition's scope, so leaving the
        // screen cancels the call.
        val openIt: (TimbreProductEntity) -> Unit = { entity ->
            if (entity.unlockType == "free") alert.toggleTimbreSheet(entity)
            else scope.launch { openTimbre(accounts, entity, alert) }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Items are addressed by index into the passed list. When it is a snapshot state list,
            // later additions cause recomposition and the new cells appear.
            items(list.size) { index ->
                val item = list[index]
                TimbreItem(
                    modifier = Modifier.clickable { openIt(item) },
                    entity = item, phase = phase
                )
            }
        }
    }
}

/**
 * Draws one voice-package entry as a circular avatar with its name below, using the same
 * phase-based saturation as TimbreItem.
 */
@Composable
internal fun VoiceItem(
    modifier: Modifier = Modifier,
    entity: AudioPackageProductEntity,
    phase: Int,
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Modifier order matters here. The white circle is painted at the full 80dp, then the 4dp
        // padding insets the image, and the clip rounds it. The result is a 4dp white ring around
        // the cropped picture.
        AvatarImage(
            modifier = Modifier
                .background(Color.White, shape = CircleShape)
                .size(80.dp, 80.dp)
                .padding(4.dp)
                .clip(CircleShape),
            url = entity.imgUrl,
            name = entity.code,
            filter = ColorFilter.colorMatrix(ColorMatrix().apply {
                setToSaturation(
                    when (phase) {
                        1 -> 1.0f   // 原彩
                        else -> 0f    // 灰度
                    }
                )
            }),
            scale = ContentScale.Crop,
        )
        Text(
            "${entity.name}",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Unlike TimbreList, this loads its own data for the given phase and keeps it in a remembered
 * state list.
 */
@Composable
private fun VoiceList(
    modifier: Modifier = Modifier,
    phase: Int,
    client: ApiClient = koinInject(),
) {
    val list = remember { mutableStateListOf<AudioPackageProductEntity>() }
    // Keyed on Unit, so the fetch runs once when this enters composition. A later change of phase
    // does not trigger a new fetch.
    LaunchedEffect(Unit) {
        // A failed call and a missing data field both end up as an empty list, which shows the
        // placeholder.
        val data = UserPowerApi(client).audioList(phase).getOrNull()?.data ?: listOf()
        // Clearing first means a rerun replaces the contents instead of appending duplicates.
        list.clear()
        list.addAll(data)
    }
    if (list.isEmpty()) Box(modifier.fillMaxSize(), Alignment.Center) { Text("暂无数据") }
    else {
        val navController = localNavController.current
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(list.size) { index ->
                val item = list[index]
                VoiceItem(
                    modifier = Modifier.clickable {
                        // Both branches build the same route. For example, an item with id 42
                        // opens "audio/42" whatever the phase.
                        when (phase) {
                            0 -> navController.safeNavigate("audio/" + item.id)

                            else -> navController.safeNavigate("audio/" + item.id)
                        }
                    },
                    entity = item, phase = phase,
                )
            }
        }
    }
}

/**
 * Screen listing the user's personal timbres. It fetches them once and shows them in colour.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UnlockedTimbrePage(
    modifier: Modifier = Modifier,
    client: ApiClient = koinInject(),
) {
    val navController = localNavController.current
    val scope = rememberCoroutineScope()
    val list = remember { mutableStateListOf<TimbreProductEntity>() }
    LaunchedEffect(Unit) {
        // Same fallback as VoiceList: an error or null data leaves the grid empty and shows the
        // placeholder.
        val data = UserPowerApi(client).timbreList(1).getOrNull()?.data ?: listOf()
        list.clear()
        list.addAll(data)
    }
    Column(
        modifier
            .imePadding()
            .padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CenterAlignedTopAppBar(
            title = { Text("个人音色") },
            navigationIcon = { IconButton({ scope.launch { navController.navigateUp() } }) { unlockedTimbreBackIcon() } },
            colors = TopAppBarDefaults.topAppBarColors(Color.Transparent),
        )
        TimbreList(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            list = list,
            phase = 1,
        )
    }
}

/**
 * Screen listing favourite timbres. It reads them from the shared behavior model instead of
 * fetching them here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoriteTimbrePage(
    modifier: Modifier = Modifier,
    model: User.BehaviorModel = koinInject(),
) {
    val navController = localNavController.current
    val scope = rememberCoroutineScope()
    // Runs init once per entry into composition. The model's favorites list is then passed
    // straight to TimbreList, so whatever init places there appears in the grid.
    LaunchedEffect(Unit) { model.init() }
    Column(
        modifier
            .imePadding()
            .padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CenterAlignedTopAppBar(
            title = { Text("我的音色") },
            navigationIcon = { IconButton({ scope.launch { navController.navigateUp() } }) { favoriteTimbreBackIcon() } },
            colors = TopAppBarDefaults.topAppBarColors(Color.Transparent),
        )
        TimbreList(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            list = model.favorites,
            phase = 1,
        )
    }
}
