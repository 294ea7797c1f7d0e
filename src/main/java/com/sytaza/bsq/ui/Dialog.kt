/*
 * Builds the app's modal dialogs in Jetpack Compose: a VIP offer, a VIP redemption confirmation,
 * reward-duration dialogs, a timbre unlock dialog and an app upgrade prompt, plus gradient brushes
 * for their buttons and backgrounds. Each dialog wraps its layout in Compose's Dialog and reports
 * dismissal or a choice through callbacks, so the caller decides whether to keep showing it. Two
 * dialogs register an activity-result launcher during composition. They pass it and the current
 * Context to a content builder inside ObjectRef holders, then run that builder with invoke(). The
 * timbre and upgrade dialogs get their models from Koin by default and update or read those models
 * in response.
 */
package com.sytaza.bsq.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import kotlin.jvm.internal.Ref
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.sytaza.bsq.R
import com.sytaza.bsq.api.AppUpgradeDTO
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.api.percent
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.google.gson.Gson
import kotlinx.coroutines.flow.update
import org.koin.compose.koinInject

/**
 * Top-level var, so any code can reassign the brush at runtime, and every composable that reads it
 * afterwards uses the new value. With no start or end offsets given, linearGradient runs from the
 * top-left to the bottom-right of the area it fills.
 */
var VipUnlockButtonColor = Brush.linearGradient(
    colors = listOf(
        Color(0xff975825),
        Color(0xff5a2a01)
    )
)

/**
 * Has the same two colour stops as AdsUnlockButtonColor and RewardButtonColor, but each is a
 * separate instance, so reassigning one leaves the others unchanged.
 */
var PaymentUnlockButtonColor = Brush.linearGradient(
    colors = listOf(
        Color(0xff7700ff),
        Color(0xff0022ff)
    )
)

var AdsUnlockButtonColor = Brush.linearGradient(
    colors = listOf(
        Color(0xff7700ff),
        Color(0xff0022ff)
    )
)

/**
 * These stops are repeated inline in VipExchangeDialog's backdrop rather than read from here, so
 * changing this brush does not change that dialog.
 */
var VipPaymentBackGroundBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xffffecb3),
        Color(0xffffffff)
    )
)

/**
 * Same stops as VipUnlockButtonColor, and also repeated inline on the VipExchangeDialog button.
 */
var VipPaymentButtonBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xff975825),
        Color(0xff5a2a01)
    )
)

var RewardButtonColor = Brush.linearGradient(
    colors = listOf(
        Color(0xff7700ff),
        Color(0xff0022ff)
    )
)

/**
 * Shows VIP content in a dialog whose height is capped at 35% of the height the dialog offers. Any
 * activity started through the launcher reports only its result code to onResultCode, for every
 * code including cancel. Dismissing calls onVisibleChange(false) and nothing else.
 */
@Composable
fun VipDialog(
    modifier: Modifier = Modifier,
    onVisibleChange: (Boolean) -> Unit = {},
    onOpen: () -> Unit = {},
    onResultCode: (Int) -> Unit = {}
) {
    val nav = localNavController.current
    // rememberLauncherForActivityResult must be called during composition, not from a click
    // handler, so the launcher is registered here and handed down to the content.
    val handelLaunch = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onResultCode(it.resultCode)
    }
    val context = LocalContext.current

    Dialog(
        onDismissRequest = {
            onVisibleChange(false)
        }
    ) {
        BoxWithConstraints(
            modifier = modifier
                .fillMaxHeight(0.35f)
        ) {
            // The Context and the launcher each go into a fresh ObjectRef whose element is set
            // before VipDialogBoxContent receives it. invoke() is then called with the builder's
            // result as receiver, inside the BoxWithConstraints scope.
            with(VipDialogBoxContent(onOpen, Ref.ObjectRef<Context>().apply { element = context },
                Ref.ObjectRef<ManagedActivityResultLauncher<Intent, ActivityResult>>().apply { element = handelLaunch })) {
                invoke()
            }
        }
    }
}

/**
 * Confirms a successful redemption, showing title under a fixed heading. onClose receives false
 * when the dialog is dismissed by back or an outside tap, and true only from the button.
 */
@Composable
fun VipExchangeDialog(
    modifier: Modifier = Modifier,
    title: String,
    onClose: (Boolean) -> Unit = {},
) {
    Dialog(
        onDismissRequest = {
            onClose(false)
        }
    ) {
        Box(
            modifier = modifier
                .fillMaxHeight(0.3f),
            contentAlignment = Alignment.TopStart
        ) {
            // The backdrop takes 90% of the height and is pinned to the bottom, leaving the top
            // 10% empty. Together with the column's -20dp offset, this lets the 100dp medal rise
            // above the drawn shape.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.9f)
                    .drawTrapezoid(
                        Brush.linearGradient(
                            colors = listOf(
                                Color(0xffffecb3),
                                Color(0xffffffff)
                            )
                        ),
                        0.15f,
                        10f
                    )
                    .align(Alignment.BottomCenter)
            )
            // Because the column fills the full height and is only offset, it keeps its size and
            // simply moves up. Its last child therefore ends 20dp above the outer box's bottom.
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxHeight()
                    .offset(y = (-20).dp)
                ,
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {

                Image(
                    modifier = Modifier
                        .size(100.dp)
                    ,
                    painter = painterResource(R.drawable.img_vip_medal),
                    contentDescription = null,
                )

                Text(
                    text = "VIP会员",
                    color = Color(0xff422f3d),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = title,
                    color = Color(0xff422f3d),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal
                )
                Text(
                    text = "恭喜你兑换成功",
                    color = Color(0xff422f3d),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                )

                Box(
                    modifier = Modifier
                        .background(
                            Brush.linearGradient(
                                colors = listOf(
                                    Color(0xff975825),
                                    Color(0xff5a2a01)
                                )
                            ),
                            RoundedCornerShape(50)
                        )
                        .fillMaxWidth(0.5f)
                        .padding(10.dp)
                        .clickable {
                            onClose(true)
                        }
                    ,
                    contentAlignment = Alignment.Center
                ) {

                    Text(
                        text = "收下",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }
    }
}

/**
 * content runs with BoxWithConstraintsScope as receiver, so it can size itself from the maxWidth
 * and maxHeight of the 35%-height box. continueText, onContinue and onClose go unchanged to
 * RewardDurationDialogContent; a dismiss also calls onClose.
 */
@Composable
fun RewardDurationDialog(
    modifier: Modifier = Modifier,
    continueText: String,
    onContinue: () -> Unit,
    onClose: () -> Unit,
    content: @Composable BoxWithConstraintsScope.() -> Unit
) {

    Dialog(
        onDismissRequest = {
            onClose()
        }
    ) {
        BoxWithConstraints(
            modifier = modifier
                .fillMaxHeight(0.35f)
        ) {
            RewardDurationDialogContent(content, onContinue, onClose, continueText)
        }
    }
}

/**
 * Shows fixed rules text. The only ways out are a dismiss and the bottom button, and both call
 * onClose, so the caller gets a single close signal.
 */
@Composable
fun RewardDurationTipDialog(
    modifier: Modifier = Modifier,
    onClose: () -> Unit
) {

    Dialog(
        onDismissRequest = {
            onClose()
        }
    ) {
        Column(
            modifier = modifier
                .wrapContentSize()
                .background(Color.White, RoundedCornerShape(20.dp))
                .padding(10.dp)
            ,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {

            Text(
                text = "解锁变声器试用时长活动规则",
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            // Each string becomes its own Text, 10dp apart through the column's spacedBy. Adding a
            // rule means adding a string to this list.
            listOf(
                "活动时间：本活动为不定期活动，可参与活动的受邀用户范围可能发生变化，活动终止时间请以页面提示或平台通知为准。",
                "免费变声介绍：受邀请参与测试的用户可以通过本App完成观看视频任务等方式，获得变声器基础功能免费使用时长（不含音色模型免费权限）。",
                "免费变声范围：用户在免费变声有效期内可使用基础变声功能（即原先未开通权限时仅能体验部分功能，有效期内可完整使用基础变声能力），不包含付费音色模型、会员专属音色及付费数字内容。",
                "免费变声时长：时长从获取时开始倒计时，请在有效期内尽快使用，时间倒计时结束将自动结束免费变声。获得全日。",
            ).forEach { pra ->
                Text(
                    text = pra,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                )
            }
            // clip comes before clickable so the press ripple is cut to the pill shape instead of
            // spilling into a rectangle.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AdsUnlockButtonColor, RoundedCornerShape(50))
                    .clip(RoundedCornerShape(50))
                    .padding(10.dp)
                    .clickable { onClose() }
                ,
                contentAlignment = Alignment.Center
            ) {

                Text(
                    text = "我知道了",
                    fontSize = 18.sp
                )
            }
        }
    }
}

/**
 * Offers the unlock paths for one timbre. The content receives the unlock handler, the Context and
 * a launcher for a trial flow, together with the payment and free-rights models. A successful
 * trial result records free uses and reports "try" through onOpen.
 */
@Composable
fun TimbreUnlockDialog(
    modifier: Modifier = Modifier,
    target: TimbreProductEntity,
    freeRightsModel: App.FreeRightsModel = koinInject(),
    paymentRightsModel: User.PaymentRightsModel = koinInject(),
    alertModel: App.AlertModel = koinInject(),
    onUnlock: (TimbreProductEntity) -> Unit = {},
    onOpen: (type: String, target: TimbreProductEntity) -> Unit = { _, _ -> },
) {

    val nav = localNavController.current

    // Calls onUnlock with target, then routes on target.unlockType. "vip" opens VipPayment, while
    // "payment" opens Purchase/timbre/ followed by entity.id, so id 7 gives Purchase/timbre/7. Any
    // other type only fires the callback.
    val handelUnlock: (TimbreProductEntity) -> Unit = { entity ->
        onUnlock(target)

        when (target.unlockType) {
            "vip" -> nav.safeNavigate("VipPayment")
            "payment" -> nav.safeNavigate("Purchase/timbre/${entity.id}")
            else -> {}
        }
    }

    // Only RESULT_OK grants the trial: the unlock count for target.code is set to 3 and onOpen
    // receives "try". target.code!! throws if code is null, so a timbre reaching this path needs a
    // code. Any other result changes nothing.
    val handelLaunchTry = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            freeRightsModel.setUnlockCount(target.code!!, 3)

            onOpen("try", target)
        }
    }

    val context = LocalContext.current

    // Dismissing fires the same onUnlock(target) callback as the unlock handler but skips
    // navigation. The caller therefore cannot tell a dismiss from an unlock through this callback
    // alone.
    Dialog(
        onDismissRequest = {
            onUnlock(target)
        }
    ) {
        BoxWithConstraints(
            modifier = modifier
                .fillMaxWidth()
                .fillMaxHeight(0.6f)
                ,
        ) {
            // The unlock handler, Context and launcher go into ObjectRef holders, while both
            // models and onOpen are passed directly. Modifier is a fresh empty modifier, not the
            // one this dialog received.
            with(TimbreUnlockContent(target, Modifier, paymentRightsModel, freeRightsModel,
                Ref.ObjectRef<(TimbreProductEntity) -> Unit>().apply { element = handelUnlock },
                Ref.ObjectRef<Context>().apply { element = context },
                Ref.ObjectRef<ManagedActivityResultLauncher<Intent, ActivityResult>>().apply { element = handelLaunchTry },
                onOpen)) {
                invoke()
            }
        }
    }
}

/**
 * The caller's modifier comes first, so size and padding are set by the caller. clip precedes
 * clickable to keep the ripple inside the rounded shape.
 */
@Composable
fun TimbreUnlockButton(
    modifier: Modifier,
    brush: Brush,
    title: String,
    clickable: () -> Unit
) {

    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .background(brush, RoundedCornerShape(50))
            .clip(RoundedCornerShape(50))
            .clickable { clickable() }
    ) {
        Text(
            text = title,
            fontSize = 20.sp,
        )
    }
}

/**
 * Offers the version described by state and drives download and install through the model. The
 * empty onDismissRequest means back presses and outside taps do nothing, so the dialog can only
 * close through model state.
 */
@Composable
fun UpgradeDialog(
    modifier: Modifier = Modifier,
    model: App.UpgradeModel = koinInject(),
    state: AppUpgradeDTO
) {


    // collectAsState recomposes the dialog whenever file or progress emits, which keeps the
    // button's label and click action current.
    val fileState by model.file.collectAsState()
    val progress by model.progress.collectAsState()

    Dialog(
        onDismissRequest = {
        }
    ) {
        Column(
            modifier = modifier
                .background(Color.White, RoundedCornerShape(10.dp))
                .padding(10.dp)
            ,
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Text(
                text = "发现新版本 v${state.version} 可以下载啦！",
                color = Color(0xff333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null description is shown as empty text rather than hiding the block.
                Text(
                    text = state.description ?: "",
                    color = Color(0xff333333),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                ,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only focus == true hides the postpone button; null counts as optional.
                // Postponing copies the state with alert = false, which closes the dialog; a null
                // state stays null.
                if (state.focus != true) {
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .background(Color(0xffd6d6d6), RoundedCornerShape(50))
                            .weight(1f)
                            .height(30.dp)
                            .clickable { model.state.update { it?.copy(alert = false) } }
                    ) {
                        Text("下次再说")
                    }
                }

                // Both buttons use weight(1f), so they split the row evenly. When the postpone
                // button is hidden, this one takes the full width.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    Color(0xff7700ff),
                                    Color(0xff0022ff)
                                )
                            ),
                            RoundedCornerShape(50)
                        )
                        .weight(1f)
                        .height(30.dp)
                        .clickable {
                            // A null file means nothing is ready to install, so the tap calls
                            // download(state). This also happens while progress is being shown.
                            // Once a file is present, the same tap installs it.
                            if (fileState == null) {
                                model.download(state)
                            } else {
                                fileState?.let { file -> model.install(file) }
                            }

                        }
                ) {

                    // The label follows a fixed priority: file first, then progress, then the
                    // default text. When both file and progress are non-null, the install label
                    // wins.
                    if (fileState != null) {
                        Text("立即安装")
                    } else if (progress != null) {
                        Text("下载中..." + progress?.percent() + "%")
                    } else {
                        Text("马上更新")
                    }
                }
            }
        }
    }
}
