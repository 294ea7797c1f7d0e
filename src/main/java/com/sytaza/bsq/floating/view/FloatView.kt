/*
 * Builds the Compose UI for a floating window: a 60dp logo icon for the collapsed state, and a
 * 300dp panel for the expanded state. The expanded panel holds a two-tab header that drives a
 * horizontal pager. When a timbre is selected, a bottom sheet lets the user produce audio by text
 * or recording, review it and send it. State is shared through injected FloatParameter,
 * FloatManager and FloatMonitor objects: the sheet writes the audio cache and the send flag, and
 * FloatWindowView reads them back to decide which overlay to show.
 */
package com.sytaza.bsq.floating.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sytaza.bsq.R
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.floating.FloatManager
import com.sytaza.bsq.floating.FloatMonitor
import com.sytaza.bsq.floating.FloatParameter
import com.sytaza.bsq.floating.tab.FloatAudio
import com.sytaza.bsq.floating.tab.FloatRecord
import com.sytaza.bsq.floating.tab.FloatText
import com.sytaza.bsq.layout.home.FreeCountDownIcon
import com.sytaza.bsq.ui.AvatarImage
import com.sytaza.bsq.ui.TabHeader
import com.sytaza.bsq.ui.Toaster

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

@Composable
fun FloatIconView(
    modifier: Modifier = Modifier, onMaximize: () -> Unit
) {
    // Tint is Color.Unspecified so the drawable keeps its own colours instead of taking the
    // theme's icon tint.
    Icon(
        modifier = modifier.size(60.dp),
        tint = Color.Unspecified,
        painter = painterResource(id = R.drawable.logo_float_transparent),
        contentDescription = null
    )
}

@Composable
private fun FloatHeader(
    modifier: Modifier = Modifier,
    selectedIndex: Int,
    onChange: (index: Int) -> Unit,
    onMinimize: () -> Unit
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The list position of each label is the pager page index it selects, so this list
            // must stay the same length as the pager's page count in FloatContentView.
            listOf("音色库", "收藏").forEachIndexed { index, s ->
                TabHeader(
                    modifier = Modifier.clickable { onChange.invoke(index) },
                    name = s,
                    selected = index == selectedIndex
                )
            }
        }
        Spacer(modifier = Modifier.weight(1F))
        FreeCountDownIcon(
            modifier = Modifier.wrapContentSize()
        )
    }
}

@Composable
internal fun FloatContentView(modifier: Modifier = Modifier, onMinimize: () -> Unit) {
    // The page count of 2 matches the two header labels; adding a tab means changing both places.
    val pagerState = rememberPagerState {
        2
    }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    Column(
        modifier = modifier.padding(5.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // currentPage feeds the header highlight, so the highlight also follows swipes, not only
        // clicks.
        FloatHeader(selectedIndex = pagerState.currentPage, onChange = {
            scope.launch {
                // animateScrollToPage suspends, so it runs in the remembered composition scope
                // rather than inside the click callback.
                pagerState.animateScrollToPage(it)
            }
        }, onMinimize = onMinimize)
        HorizontalPager(
            modifier = Modifier.fillMaxHeight(),
            state = pagerState,
            verticalAlignment = Alignment.Top,
            pageSpacing = 3.dp
        ) { page ->
            with(FloatViewPageContent) { invoke(page) }
        }
    }
}

@Composable
internal fun FloatTimbreOperateView(
    modifier: Modifier = Modifier,
    entity: TimbreProductEntity,
    manager: FloatManager = koinInject(),
    monitor: FloatMonitor = koinInject(),
    onClose: () -> Unit
) {
    // Holds the input mode, either "text" or "recorder", and starts in "text". It is remembered
    // while this view stays composed, so after a cached clip is discarded the user returns to the
    // mode they last used.
    var mode by remember { mutableStateOf("text") }
    val background = Brush.linearGradient(
        listOf(
            Color(0xFF7DC4FF),
            Color(0xFF7D7FFF)
        )
    )
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = background,
                RoundedCornerShape(10.dp)
            )
            .padding(5.dp)
    ) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            AvatarImage(
                modifier = Modifier.height(50.dp),
                url = entity.imgUrl,
                name = entity.code,
            )
            Column {
                // A null name shows as empty text.
                Text(text = entity.name ?: "", fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.weight(1F))
            Image(
                modifier = Modifier
                    .size(24.dp)
                    .clickable { onClose() },
                painter = painterResource(id = R.drawable.icon_cancel),
                contentDescription = null
            )
        }
        // A weighted spacer inside the Column takes the leftover height, which pushes the audio or
        // input controls to the bottom of the sheet.
        Spacer(modifier = Modifier.weight(1F))
        // Once a clip is cached, the playback and send controls replace the input controls.
        // onAgain clears the cache, and that brings the input controls back.
        manager.sendCache?.let {
            FloatAudio(data = it,
                onAgain = {
                    manager.setCacheAudioData(null)
                },
                sendAudio = {
                    manager.send = true
                    monitor.setAudioData(it)
                    monitor.start()
                })
        }
        // Both input modes write their finished audio into the same manager cache. That switches
        // this view to the FloatAudio branch above.
        if (manager.sendCache == null) {
            if (mode == "recorder") { // 录音
                FloatRecord(
                    onChange = { mode = "text" },
                    onCompleted = {
                        manager.setCacheAudioData(it)
                    })
            }
            if (mode == "text") { // 发言
                FloatText(
                    onChange = { mode = "recorder" },
                    onCompleted = {
                        manager.setCacheAudioData(it)
                    })
            }
        }
    }

}

@Composable
fun FloatWindowView(
    modifier: Modifier = Modifier,
    onMinimize: () -> Unit,
    parameter: FloatParameter = koinInject(),
    manager: FloatManager = koinInject(),
    monitor: FloatMonitor = koinInject(),
) {

    // BoxWithConstraints exposes maxHeight for sizing the timbre sheet. Children drawn later stack
    // on top of earlier ones, so the overlays below cover the pager.
    BoxWithConstraints(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .size(300.dp)
            .paint(
                painterResource(id = R.mipmap.background_home),
                contentScale = ContentScale.Crop
            )
    ) {
        FloatContentView(modifier = modifier.fillMaxSize(), onMinimize = onMinimize)
        val timbre = parameter.timbre
        // The sheet appears only when the type check passes and a timbre is set. Clearing
        // parameter.timbre in onClose is what hides it.
        if (parameter.type === "float" && timbre != null) {
            FloatTimbreOperateView(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(maxHeight * 0.3F)
                    .align(Alignment.BottomCenter),
                entity = timbre,
                onClose = {
                    parameter.timbre = null
                }
            )
        }
        val file = parameter.file
        val message = manager.message
        // A non-null manager message shows as a 100dp centred toast over the content.
        message?.let {
            Toaster.Message(
                modifier = Modifier
                    .size(100.dp)
                    .align(Alignment.Center),
                text = it
            )
        }
        // The translating spinner and the recording spinner are checked separately, so both can be
        // drawn at once, with the recording one on top.
        if (manager.translating) {
            Toaster.TransformLoading(
                modifier = Modifier
                    .size(150.dp)
                    .align(Alignment.Center)
            )
        }
        if (manager.recorder.isRecording) {
            Toaster.RecordLoading(
                modifier = Modifier
                    .size(150.dp)
                    .align(Alignment.Center),
                recorder = manager.recorder
            )
        }
        // This full-size overlay is drawn last, so it covers everything else while monitoring.
        // Cancel stops the monitor and also resets send, so the overlay does not come back when
        // monitoring restarts.
        if (manager.send && monitor.monitoring) {
            Toaster.Monitoring(modifier = Modifier.fillMaxSize(), onCancel = {
                monitor.stop()
                manager.send = false
            })
        }
    }
}
