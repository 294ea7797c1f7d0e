/*
 * Builds the home screen: a header with a free-time badge and a floating-window button, a
 * swipeable banner carousel, and a text-to-speech timbre list, with an upgrade dialog drawn over
 * them when needed. State comes from models injected by Koin. Composables collect the models'
 * flows, so new banners, expiry times or task counts redraw the screen. Reward ads run as an
 * activity for result, and a RESULT_OK return is reported to FreeRightsModel. The floating window
 * opens only after the record-audio and overlay permissions are granted, and they are checked in
 * that order.
 */
package com.sytaza.bsq.layout.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.sytaza.bsq.R
import com.sytaza.bsq.ads.RewardAdsActivity
import com.sytaza.bsq.api.AppBannerEntity
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.DURATION_TASK_LIMITED
import com.sytaza.bsq.context.User
import com.sytaza.bsq.floating.FloatManager
import com.sytaza.bsq.layout.timbre.TimbreModel
import com.sytaza.bsq.layout.timbre.TimbrePage
import com.sytaza.bsq.media.MediaActivity
import com.sytaza.bsq.ui.RewardDurationDialog
import com.sytaza.bsq.ui.TabHeader
import com.sytaza.bsq.ui.UpgradeDialog
import com.sytaza.bsq.ui.localNavController
import com.sytaza.bsq.ui.rememberCSJPermission
import com.sytaza.bsq.ui.rememberFloatPermission
import com.sytaza.bsq.ui.rememberPermission
import com.sytaza.bsq.ui.safeNavigate
import java.time.Duration
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

@Composable
fun Banner(modifier: Modifier = Modifier, model: HomeModel = koinInject()) {
    val navController = localNavController.current
    val banners = model.banners.collectAsState()
    // The page count is a lambda reading banners.value, so the pager starts with zero pages and
    // grows once loadBanners publishes its list.
    val pagerState = rememberPagerState { banners.value.size }
    // Keyed on Unit, so banners load once each time Banner enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        model.loadBanners()
    }
    val context = LocalContext.current
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        }
    // Routes a banner tap by the URI scheme of jumpUrl. A null jumpUrl does nothing, and unknown
    // schemes are only logged.
    fun handleJump(entity: AppBannerEntity) {
        entity.jumpUrl?.let {
            val uri = Uri.parse(it)
            when (uri.scheme) {
                "http", "https" -> {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    navController.context.startActivity(intent)
                }

                "app" -> navController.safeNavigate(it.replaceFirst("app://", ""))
                "media" -> {
                    val intent = Intent(context, MediaActivity::class.java)
                    uri.queryParameterNames.forEach { key ->
                        intent.putExtra(key, uri.getQueryParameter(key))
                    }
                    launcher.launch(intent)
                }

                else -> {
                    Log.i("scheme", it)
                }
            }
        }
    }

    HorizontalPager(modifier = modifier.wrapContentSize(), state = pagerState, pageSpacing = 5.dp) {
        AsyncImage(
            model = banners.value[it].imgUrl, contentDescription = null, modifier = Modifier
                .height(150.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable {
                    // Reads the list again at click time with the page index it, so the tap uses
                    // the banner currently held in state.
                    handleJump(banners.value[it])
                },
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
fun Header(modifier: Modifier = Modifier, page: Int, onChange: (page: Int) -> Unit) {
    Row(
        modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TabHeader(name = "变声", selected = true)
        Spacer(modifier = Modifier.weight(1f))
        // The countdown and float button sit at the far end because the weighted Spacer takes all
        // remaining width.
        FreeCountDownHeader()
    }
}

/**
 * Shows the free-use tag icon alone, or the icon plus a remaining-time label while a free period
 * is running.
 */
@Composable
fun FreeCountDownIcon(
    modifier: Modifier = Modifier,
    model: App.FreeRightsModel = koinInject(),
) {
    var countDown by remember {
        mutableStateOf<String?>(null)
    }
    val expireTime = model.freeExpireTime.collectAsState()
    // Keyed on the expiry value, so each new expiry disposes the old timer, cancelling it, before
    // a new one starts. Two timers never write countDown at once.
    DisposableEffect(expireTime.value) {
        val timer = expireTime.value?.let {
            // The length is measured from now to the expiry. A past expiry gives zero or a
            // negative length, which CountDownTimer finishes at once, setting countDown back to
            // null.
            object : CountDownTimer(
                Duration.between(LocalDateTime.now(), it).toMillis(),
                1000
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    // Turns the ISO-8601 text of Duration into Chinese units. For example,
                    // 3,723,000 ms prints as "PT1H2M3S", which becomes "剩余1时2分3秒".
                    countDown = Duration.ofMillis(millisUntilFinished).let {
                        "剩余" + it.toString().replace("H", "时")
                            .replace("M", "分")
                            .replace("PT", "")
                            .replace("S", "秒")
                    }
                }

                override fun onFinish() {
                    // Clearing the label switches the UI back to the icon-only branch below.
                    countDown = null
                }

            }
        }
        timer?.start()
        onDispose {
            timer?.cancel()
        }
    }
    if (countDown != null) {
        Row(
            modifier.background(
                Color(0xFF668FAA), RoundedCornerShape(
                    topStart = 5.dp,
                    bottomStart = 5.dp,
                    topEnd = 50.dp,
                    bottomEnd = 50.dp
                )
            ).wrapContentSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Image(
                painter = painterResource(R.drawable.icon_free_tag),
                contentDescription = null,
                modifier = Modifier.size(25.dp)
            )
            Text(
                countDown ?: "", fontSize = 14.sp, modifier = Modifier.padding(end = 10.dp),
                fontWeight = FontWeight.W400
            )
        }
    } else {
        Image(
            painter = painterResource(R.drawable.icon_free_tag),
            contentDescription = null,
            modifier = modifier.size(25.dp)
        )
    }
}

@Composable
fun FreeCountDownHeader(
    modifier: Modifier = Modifier,
    manager: FloatManager = koinInject(),
    model: User.PaymentRightsModel = koinInject(),
    alertModel: App.AlertModel = koinInject()
) {
    // Each helper returns the current grant state and a function that asks for the permission.
    val (recordAudioGranted, requestRecordAudio) = rememberPermission(Manifest.permission.RECORD_AUDIO)
    val (floatGranted, requestFloat) = rememberFloatPermission {
        manager.show()
    }

    // Record-audio is checked before the overlay permission, so a user missing both first sees
    // only the audio prompt. The window opens only when both are granted.
    fun onIconClick() {
        when {
            !recordAudioGranted -> {
                // The snackbar is Indefinite and stays until dismissed. The permission request
                // runs only if its action button was pressed, not on a plain dismissal.
                alertModel.showSnackbar(
                    message = App.AudioPermissionMessage,
                    action = "去开启",
                    duration = SnackbarDuration.Indefinite,
                    callback = {
                        if (it == SnackbarResult.ActionPerformed)
                            requestRecordAudio()
                    })
            }

            !floatGranted -> {
                alertModel.showSnackbar(
                    message = App.FloatPermissionMessage,
                    action = "去开启",
                    duration = SnackbarDuration.Indefinite,
                    callback = {
                        if (it == SnackbarResult.ActionPerformed)
                            requestFloat()
                    })
            }

            else -> {
                manager.show()
            }
        }
    }

    Row(
        modifier
            .padding(10.dp)
            .height(35.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        FreeCountDownTip()
        Image(
            painter = painterResource(R.drawable.icon_float),
            contentDescription = null,
            modifier = Modifier.clickable {
                onIconClick()
            },
            contentScale = ContentScale.FillHeight
        )
    }
}

@Composable
fun FreeCountDownTip(
    modifier: Modifier = Modifier,
    model: App.FreeRightsModel = koinInject(),
    csjModel: App.CSJAdsModel = koinInject(),
    alertModel: App.AlertModel = koinInject()
) {
    // The tooltip starts shown and is persistent, so the "watch a video" bubble stays on screen
    // and is not dismissed by a timeout.
    val tooltipState = rememberTooltipState(true, isPersistent = true)
    val context = LocalContext.current
    var visible by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // 注册结果回调
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                model.setCompleted()
            }
            visible = true
        }

    // The tooltip bubble, the TooltipBox and the icon all call this, so a tap anywhere on the
    // badge or the bubble starts an ad.
    fun handleOpenAds() {
        val intent = Intent(context, RewardAdsActivity::class.java)
        launcher.launch(intent)
    }

    TooltipBox(
        tooltip = {
            Box(
                Modifier.paint(painter = painterResource(R.drawable.img_tips)).clickable {
                    handleOpenAds()
                },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "看视频全天免费用",
                    color =
                        Color.Black,
                    fontSize = 16.sp
                )
            }
        },
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(15.dp),
        state = tooltipState,
        modifier = modifier.clickable {
            handleOpenAds()
        },
    ) {
        FreeCountDownIcon(modifier = Modifier.clickable {
            handleOpenAds()
        })
    }

    if (visible) {
        // Collected only while the dialog is visible. Each completed ad updates completedCount and
        // recomposes the dialog's text and button.
        val durationCount by model.completedCount.collectAsState()
        // Once the daily count reaches DURATION_TASK_LIMITED, the continue button turns into a
        // plain close.
        val isLimitOnDay = durationCount >= DURATION_TASK_LIMITED

        RewardDurationDialog(
            continueText = if (isLimitOnDay) "知道了" else "继续观看广告",
            onContinue = {
                if (isLimitOnDay) {
                    visible = false
                } else {
                    // Uses the same launcher as handleOpenAds, so each extra ad goes through the
                    // same result callback and can add to the count.
                    val intent = Intent(context, RewardAdsActivity::class.java)
                    launcher.launch(intent)
                }
            },
            onClose = { visible = false }
        ) {
            // The limit flag is passed as a mutable box holding this composition's value, and the
            // count as a State that tracks the latest durationCount.
            FreeCountDownTipContent(model, Ref.BooleanRef().apply { element = isLimitOnDay }, rememberUpdatedState(durationCount))
        }
    }
}

@Composable
fun HomePage(
    modifier: Modifier = Modifier, model: TimbreModel = koinInject(),
    upgradeModel: App.UpgradeModel = koinInject(),
    csjModel: App.CSJAdsModel = koinInject()
) {
    // The pager has a single page, so the Header callback can only scroll to page 0.
    val pagerState = rememberPagerState { 1 }
    val scope = rememberCoroutineScope()

    // granted is read once, when the effect starts. The strict == false test means init runs only
    // when granted is exactly false, and it runs on the IO dispatcher.
    val (granted, init) = rememberCSJPermission(csjModel)
    LaunchedEffect(Unit) {
        if (granted == false) withContext(Dispatchers.IO) {
            init()
        }
    }
    Column(modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        Header(page = pagerState.currentPage, onChange = {
            scope.launch {
                pagerState.scrollToPage(it)
            }
        })
        Banner()
        // fillMaxHeight lets the timbre list use the space left after the header and banner in the
        // Column.
        TimbrePage(modifier = Modifier.fillMaxHeight(), mode = "tts", timbreModel = model)
    }

    // The dialog is drawn only when the upgrade state is non-null and its alert flag is true. A
    // null alert counts as false.
    upgradeModel.state.collectAsState().value?.let { dto ->
        if (dto.alert == true) {
            UpgradeDialog(state = dto)
        }
    }

}
