/*
 * Builds the bottom sheet where the user watches reward ads for free time, plus the step row and
 * progress bar it shows. ConsoleDurationSheet owns the sheet, the rules-dialog flag and an
 * activity-result launcher that opens RewardAdsActivity; it passes these to
 * ConsoleDurationSheetContent. The content reads the completed count from freeRightsModel, derives
 * the current step and the daily limit from it, and draws one DurationTaskItem per entry of
 * DURATION_TASK_REWARDS inside DurationTaskProgressBar. An ad that returns RESULT_OK calls
 * setCompleted on the same model the content collects from.
 */
package com.sytaza.bsq.ui.sheet

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavController
import com.sytaza.bsq.context.DURATION_TASK_LIMITED
import com.sytaza.bsq.context.DURATION_TASK_REWARDS
import com.sytaza.bsq.ui.AdsUnlockButtonColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.sytaza.bsq.R
import com.sytaza.bsq.ads.RewardAdsActivity
import com.sytaza.bsq.context.App
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.RewardDurationTipDialog
import org.koin.compose.koinInject

/**
 * Lays out count items in a row and draws a bar under them whose fill ends at the horizontal
 * center of the item at currentIndex. currentIndex must lie in 0 until count, or reading
 * cacheSteps throws. For example, in a 300px row with three weight(1f) items and 10px gaps, each
 * item is about 93.3px wide, so the centers sit near 46.7, 150 and 253.3; with currentIndex 1 the
 * fill is 150px wide.
 */
@Composable
fun DurationTaskProgressBar(
    modifier: Modifier = Modifier,
    trackColor: Color = Color(0x40FFFFFF),
    progressColor: Color = Color(0xFF4570FF),
    selectedColor: Color = Color(0xFFFFD400),
    currentIndex: Int,
    rowModifier: Modifier = Modifier,
    count: Int,
    itemContent: @Composable RowScope.(index: Int, modifier: Modifier) -> Unit
) {
    // One center per item in the Row's coordinates, sized again whenever count changes and filled
    // in after layout. Until an item is laid out, its slot stays at Offset.Zero.
    val cacheSteps = remember(count) {
        mutableStateListOf<Offset>().apply {
            repeat(count) { add(Offset.Zero) }
        }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = rowModifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each item gets a modifier that writes its center into the state list after layout,
            // so the Canvas reads those positions and redraws once they change.
            repeat(count) { idx ->
                itemContent(idx, Modifier.onGloballyPositioned { cacheSteps[idx] = it.boundsInParent().center })
            }
        }
        Canvas(modifier = Modifier
            .height(6.dp)
            .fillMaxWidth()) {
            // Half the bar height gives fully rounded ends; with the 6dp height that is a 3dp
            // corner radius.
            val radius = size.height / 2.0f
            // Before the row is laid out this slot is still Offset.Zero, so the fill starts at
            // zero width and grows on the next draw.
            val progressWidth = cacheSteps[currentIndex].x
            drawRoundRect(
                color = trackColor,
                topLeft = Offset.Zero,
                size = size,
                cornerRadius = CornerRadius(radius)
            )
            drawRoundRect(
                color = progressColor,
                topLeft = Offset.Zero,
                size = Size(progressWidth, size.height),
                cornerRadius = CornerRadius(radius)
            )

            // The step circles are drawn only when the list holds a slot for every item; the track
            // and fill above are drawn either way.
            if (cacheSteps.size < count) {
                return@Canvas
            }

            // Steps before the current one use the fill color, the current one the highlight
            // color, and later ones the track color. Each circle has an 8dp radius centered 2dp
            // from the top, so it spills past the 6dp canvas.
            cacheSteps.forEachIndexed { index, offset ->
                drawCircle(
                    color = when {
                        index == currentIndex -> selectedColor
                        index < currentIndex -> progressColor
                        else -> trackColor.copy()
                    },
                    radius = 8.dp.toPx(),
                    center = Offset(offset.x, 2.dp.toPx())
                )
            }
        }
    }
}

/**
 * Draws one reward step with an icon and two title lines. Steps after currentStep are faded to 30%
 * opacity, the current step gets the selected background, and only the current step shows the
 * looping finger animation.
 */
@Composable
fun DurationTaskItem(
    modifier: Modifier = Modifier,
    index: Int,
    currentStep: Int,
    titles: Pair<String, String>
) {
    // The composition loads asynchronously; LottieAnimation draws nothing while value is still
    // null.
    val fingerAnim = rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.lottie_finger))
    Box(
        modifier = modifier.alpha(if (currentStep < index) 0.3f else 1f),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.paint(painterResource(if (index == currentStep) R.drawable.img_step_selected else R.drawable.img_step_unselected)),
            verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(painter = painterResource(R.drawable.icon_sign_hourglass),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(0.5f))
            Text(
                text = titles.first,
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = titles.second,
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // The finger is offset 30dp right and 10dp down from the box center so that it sits over
        // the lower right of the step.
        if (index == currentStep) {
            LottieAnimation(
                modifier = Modifier
                    .size(45.dp, 60.dp)
                    .offset(30.dp, 10.dp),
                composition = fingerAnim.value,
                iterations = LottieConstants.IterateForever)
        }
    }

}

/**
 * The free-time sheet's body: the reward steps with the progress bar, the count watched today, the
 * watch-ad button (off once the day's last reward is reached), the rules link and close.
 */
@Composable
fun ConsoleDurationSheetContent(
    freeRightsModel: App.FreeRightsModel,
    guideDialogVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    onOpenAd: suspend () -> Unit,
    onCancel: () -> Unit,
    navController: NavController,
) {
    // collectAsState without an initial value needs a StateFlow, so the first frame already shows
    // the model's current count.
    val completed by freeRightsModel.completedCount.collectAsState()
    // The step index is passed to the progress bar as currentIndex, so nextRewardIdx must return
    // an index inside DURATION_TASK_REWARDS.
    val currentStep = freeRightsModel.nextRewardIdx(completed)
    // Once the day's count reaches DURATION_TASK_LIMITED, the button stops reacting to clicks and
    // its label switches.
    val isLimited = completed >= DURATION_TASK_LIMITED
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1B1533), RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("看视频领免费时长", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("规则", Modifier.clickable { guideDialogVisible.value = true }.padding(10.dp), color = Color(0xFFFFD400))
            Text("关闭", Modifier.clickable { onCancel() }.padding(10.dp))
        }
        // The weight(1f) on each item splits the row width evenly, which is what places the
        // circles and the fill end at evenly spaced centers.
        DurationTaskProgressBar(currentIndex = currentStep, count = DURATION_TASK_REWARDS.size) { index, itemModifier ->
            DurationTaskItem(itemModifier.weight(1f), index, currentStep, DURATION_TASK_REWARDS[index].let { it.title to it.subTitle })
        }
        Text("今日已看${completed}个视频", color = Color(0x80FFFFFF))
        // The background and clip share the same 50% shape, so the ripple from clickable stays
        // inside the pill.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(AdsUnlockButtonColor, RoundedCornerShape(50))
                .clip(RoundedCornerShape(50))
                .clickable(enabled = !isLimited) { scope.launch { onOpenAd() } }
                .padding(10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(if (isLimited) "今日任务已结束" else "看视频领时长", fontSize = 18.sp)
        }
    }
}

/**
 * Hosts the sheet and the rules dialog. Finishing an ad with RESULT_OK calls setCompleted; a
 * cancelled ad or any other result code changes nothing.
 */
@Composable
fun ConsoleDurationSheet(
    modifier: Modifier = Modifier,
    freeRightsModel: App.FreeRightsModel = koinInject(),
    alertModel: App.AlertModel = koinInject(),
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    val navController = LocalNavController.current
    val guideDialogVisible = remember { mutableStateOf(false) }

    // Skipping the partially expanded state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val openAdResultLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = {
            if (it.resultCode == Activity.RESULT_OK) {
                freeRightsModel.setCompleted()
            }
        }
    )
    val scope = rememberCoroutineScope()
    // launch only starts the activity and returns at once. The outcome arrives later through
    // onResult above, not when this lambda returns.
    val onOpenAd: suspend () -> Unit = {
        val intent = Intent(context, RewardAdsActivity::class.java)
        openAdResultLauncher.launch(intent)
    }
    // The transparent container and null drag handle leave the content's own rounded dark
    // background as the only visible surface.
    ModalBottomSheet(
        onDismissRequest = { onCancel() },
        modifier = modifier.imePadding(),
        sheetState = sheetState,
        containerColor = Color.Transparent,
        dragHandle = null) {

        ConsoleDurationSheetContent(
            freeRightsModel = freeRightsModel,
            guideDialogVisible = guideDialogVisible,
            scope = scope,
            onOpenAd = onOpenAd,
            onCancel = onCancel,
            navController = navController
        )
    }

    // 奖励时长提示弹窗
    if (guideDialogVisible.value) {
        // The dialog is placed outside the sheet and is shown by the same flag that the rules link
        // in the content sets to true.
        RewardDurationTipDialog(
            onClose = { guideDialogVisible.value = false }
        )
    }
}
