/*
 * Shows a centred two-line tip inside a constrained box. The first line says how many more videos
 * to watch, and the second gives the next reward's title in bold yellow. The reward and its target
 * count come from the free-rights model, given today's completed count. When the limited flag is
 * set, the first line switches to a fixed message saying today's tasks are over.
 */
package com.sytaza.bsq.layout.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sytaza.bsq.context.App

import kotlin.jvm.internal.Ref

@Composable
fun BoxWithConstraintsScope.FreeCountDownTipContent(
    freeRightsModel: App.FreeRightsModel,
    isLimited: Ref.BooleanRef,
    todayCompletedCount: State<Int>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.Center),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val (nextCount, nextReward) = freeRightsModel.nextReward(todayCompletedCount.value)
        // For example, a target of 5 with 3 done gives 2 videos remaining.
        val remainingCount = nextCount - todayCompletedCount.value
        // The limited flag is a plain reference, not Compose state, so changing it alone does not
        // trigger recomposition.
        Text(
            text = if (isLimited.element) {
                "今日任务已结束"
            } else {
                "再看${remainingCount}个视频得"
            },
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = nextReward.title,
            color = Color(0xFFFFD400),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
