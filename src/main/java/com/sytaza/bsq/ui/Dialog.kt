package com.sytaza.bsq.ui

import android.app.Activity
import android.content.Intent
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
 * These brushes are top-level vars, so reassigning one changes every dialog that reads it on its
 * next composition.
 */
var VipUnlockButtonColor = Brush.linearGradient(
    colors = listOf(
        Color(0xff975825),
        Color(0xff5a2a01)
    )
)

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

var VipPaymentBackGroundBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xffffecb3),
        Color(0xffffffff)
    )
)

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

@Composable
fun VipDialog(
    modifier: Modifier = Modifier,
    onVisibleChange: (Boolean) -> Unit = {},
    onOpen: () -> Unit = {},
    onResultCode: (Int) -> Unit = {}
) {
    // Read from the composition local, so this composable must sit under the provider of
    // localNavController.
    val nav = localNavController.current
    // Every result code is forwarded unchanged, including cancellation; the caller decides what
    // each code means.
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
        // The dialog takes 35% of the window height. The cover image is inset 40dp top and bottom,
        // so the button box at the bottom overlaps the artwork edge.
        BoxWithConstraints(
            modifier = modifier
                .fillMaxHeight(0.35f)
        ) {
            Image(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(0.dp, 40.dp),
                painter = painterResource(R.drawable.img_vip_dialog_cover),
                contentDescription = "img_vip_dialog_cover",
            )
            // 动作按钮
            Box(
                modifier = Modifier
                    .width(300.dp)
                    .align(Alignment.BottomCenter)
                ,
                contentAlignment = Alignment.Center
            ) {
                Image(
                    modifier = Modifier
                        .fillMaxWidth()
                        ,
                    painter = painterResource(R.drawable.img_dialog_bt),
                    contentDescription = "",
                )

                Text(
                    modifier = Modifier
                        .padding(top = 25.dp)
                        .clickable {
                            // onOpen runs before the launch, so it has already fired if starting
                            // the view intent throws because no activity handles the URI.
                            onOpen()

                            val uri = getUri(context)

                            handelLaunch.launch(Intent(Intent.ACTION_VIEW, uri))
                        },
                    text = "我已加好",
                    textAlign = TextAlign.Center,
                    fontSize = 18.sp,
                    color = Color(0xffab310b),
                )
            }
        }
    }
}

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
            // The trapezoid fills the bottom 90%, leaving the top tenth, plus the column's -20dp
            // lift, for the medal to stick out above it.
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
            // Raising the column by 20dp lets the 100dp medal overhang the top of the trapezoid
            // background.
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
                            // true marks the accept button, while a dismiss request reports false,
                            // so callers can tell collecting apart from closing.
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
            Image(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(0.dp, 40.dp),
                painter = painterResource(R.drawable.img_vip_dialog_cover),
                contentDescription = "img_vip_dialog_cover",
            )
            // 动作按钮
            Box(
                modifier = Modifier
                    .padding(0.dp, 15.dp)
                    .fillMaxWidth(0.7f)
                    .aspectRatio(ButtonAspectRatio)
                    .align(Alignment.Center),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    modifier = Modifier.fillMaxSize(),
                    painter = painterResource(R.drawable.img_dialog_bt),
                    contentDescription = ""
                )

                // Box draws later children on top. The caller's content covers the button image,
                // and the link row added after it stays above the content, so its taps still land.
                content()

                Row (
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = 5.dp, end = 5.dp, bottom = 5.dp)
                        .fillMaxWidth(0.8f)
                    ,
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        modifier = Modifier
                            .clickable { onClose() },

                        text = "知道了",
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        textDecoration = TextDecoration.Underline,
                        color = Color(0x99613E3E),
                    )

                    Text(
                        modifier = Modifier.clickable {
                            // Close is requested before onContinue runs, so anything onContinue
                            // shows is not stacked on this dialog.
                            onClose()
                            onContinue()
                        },

                        text = continueText,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 12.sp,
                        textDecoration = TextDecoration.Underline,
                        color = Color(0x99613E3E),
                    )
                }
            }
        }
    }
}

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

    // onUnlock always runs first, then navigation happens for "vip" and "payment" only; any other
    // unlockType just reports the unlock. The purchase route takes its id from the entity passed
    // in, e.g. id "42" gives "Purchase/timbre/42".
    val handelUnlock: (TimbreProductEntity) -> Unit = { entity ->
        onUnlock(target)

        when (target.unlockType) {
            "vip" -> nav.safeNavigate("VipPayment")
            "payment" -> nav.safeNavigate("Purchase/timbre/${entity.id}")
            else -> {}
        }
    }

    val handelLaunchTry = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Only RESULT_OK grants the trial. A cancelled or failed ad run sets no count and never
        // calls onOpen, so the dialog stays as it was.
        if (it.resultCode == Activity.RESULT_OK) {
            // This grants three uses, matching the "该产品模型免费3次使用权限" line shown in the payment tips.
            // target.code must be non-null here or this throws.
            freeRightsModel.setUnlockCount(target.code!!, 3)

            onOpen("try", target)
        }
    }

    val context = LocalContext.current

    // Dismissing by back press or outside tap also reports onUnlock(target), but without
    // navigating. Callers should treat onUnlock as the signal to hide this dialog.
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
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // With an active payment right the dialog shows a confirmation line and one trial
                // button instead of the unlock offer.
                if (paymentRightsModel.isActive) {
                    // A payment item shows its remote file name when present, else its own name.
                    // Any unknown unlockType shows an empty line.
                    Text(
                        text = when (target.unlockType) {
                            "vip" -> "你已经是VIP会员，\n开启VIP雷达看看"
                            "payment" -> {
                                "${target.remoteFile?.name ?: target.name} 音色包已开通\n 立即申请使用"
                            }

                            else -> ""
                        },
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .padding(start = 20.dp, end = 20.dp)
                            .wrapContentSize()
                            .heightIn(min = 80.dp)
                            .clickable(
                                interactionSource = NoRippleInteractionSource,
                                indication = null,
                            ) {},
                        fontWeight = FontWeight.Bold,
                        color = Color.Black
                    )

                    // An active payment right skips the ad and sets a rent count of 5 for
                    // target.code directly before opening in "try" mode. target.code must be
                    // non-null.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .clickable(
                                interactionSource = NoRippleInteractionSource,
                                indication = null,
                            ) {},
                    ) {
                        // 尝鲜按钮
                        TimbreUnlockButton(
                            modifier = Modifier
                                .padding(10.dp)
                                .fillMaxWidth()
                                .weight(1f),
                            brush = AdsUnlockButtonColor,
                            title = "尝鲜使用",
                            clickable = {
                                freeRightsModel.setRentCount(target.code!!, 5)
                                onOpen("try", target)
                            }
                        )
                    }
                } else {
                    // 外间框
                    Box(
                        modifier = Modifier
                            .padding(10.dp)
                            .fillMaxWidth()
                            .weight(1f)
                            .clip(RoundedCornerShape(20.dp))
                            .border(2.dp, color = Color(0xFF65C466), shape = RoundedCornerShape(20.dp))
                            .clickable(
                                interactionSource = NoRippleInteractionSource,
                                indication = null,
                            ) {},
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier
                                .padding(20.dp)
                                .fillMaxSize()
                                .clickable(
                                    interactionSource = NoRippleInteractionSource,
                                    indication = null,
                                ) {},
                        ) {

                            Box(
                                contentAlignment = Alignment.Center,
                                modifier = Modifier
                                    .clickable(
                                        interactionSource = NoRippleInteractionSource,
                                        indication = null,
                                    ) {},
                            ) {
                                Icon(
                                    modifier = Modifier
                                        .size(50.dp),
                                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                                    contentDescription = "",
                                    tint = Color(0xFF5BC12D)
                                )

                                Text(
                                    text = when (target.unlockType) {
                                        "vip" -> "成为VIP会员开启VIP雷达"
                                        "payment" -> "解锁付费特权"
                                        else -> "解锁~~~"
                                    },
                                    fontSize = 16.sp,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .wrapContentSize().clickable(
                                            interactionSource = NoRippleInteractionSource,
                                            indication = null,
                                        ) {},
                                    fontWeight = FontWeight.Bold,
                                    color = Color.Black
                                )
                            }

                            // Only "vip" and "payment" list benefits; other unlock types show just
                            // the heading and no action button.
                            when (target.unlockType) {
                                "vip" -> {
                                    listOf(
                                        "全部变声器模型产品，不限次总使用",
                                        "额外专属VIP变声器模型",
                                        "私藏齐全的素材库"
                                    ).forEach { tip ->
                                        Row(
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                                        ) {
                                            Icon(
                                                modifier = Modifier
                                                    .size(20.dp),
                                                imageVector = Icons.Filled.CheckCircle,
                                                contentDescription = "",
                                                tint = Color(0xFF65C425)
                                            )
                                            Text(
                                                text = tip,
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }

                                "payment" -> {
                                    listOf(
                                        "该产品模型免费3次使用权限",
                                        "获取成功后一个月不限次使用"
                                    ).forEach { tip ->
                                        Row(
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                                        ) {
                                            Icon(
                                                modifier = Modifier
                                                    .size(20.dp),
                                                imageVector = Icons.Filled.CheckCircle,
                                                contentDescription = "",
                                                tint = Color(0xFF65C425)
                                            )
                                            Text(
                                                text = tip,
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }

                                else -> {}
                            }
                            // Together with the spacer after the buttons, this reserves about a
                            // tenth of the remaining height above and below the action row.
                            Spacer(modifier = Modifier.fillMaxHeight(0.1f))
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Bottom,

                                ) {
                                // In the "payment" branch the ad activity gets an action string
                                // that is a Gson JSON array of target.id; id "42" becomes ["42"].
                                // The target also goes in the extras bundle. target.id must be
                                // non-null. The result comes back through handelLaunchTry.
                                when (target.unlockType) {
                                    "vip" -> {
                                        TimbreUnlockButton(
                                            modifier = Modifier
                                                .padding(10.dp),
                                            brush = VipPaymentButtonBrush,
                                            title = "了解更多",
                                            clickable = { handelUnlock(target) }
                                        )
                                    }

                                    "payment" -> {
                                        // 解锁-观看广告
                                        TimbreUnlockButton(
                                            modifier = Modifier
                                                .padding(10.dp),
                                            brush = PaymentUnlockButtonColor,
                                            title = "获取试用权限",
                                            clickable = {
                                                var i = Intent(context, UnityAdsActivity::class.java)
                                                val arr: ArrayList<String> = arrayListOf(target.id!!)
                                                val json = Gson().toJson(arr)
                                                i = i.setAction(json)
                                                i = i.putExtras(arrayOf(target).toBundle())

                                                handelLaunchTry.launch(i)
                                            }
                                        )
                                    }

                                    else -> {}
                                }
                            }
                            Spacer(modifier = Modifier.fillMaxHeight(0.1f))
                        }

                        // 解锁-推荐标签
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            Box(
                                contentAlignment = Alignment.Center,
                                modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .offset {
                                        // IntOffset takes pixels, so dp values are converted with
                                        // roundToPx inside this density-aware lambda. The badge
                                        // moves 2dp left and 1dp up, over the frame's 2dp border.
                                        IntOffset(-2.dp.roundToPx(), -1.dp.roundToPx())
                                    }
                                    .border(
                                        BorderStroke(1.dp, Color.Black),
                                        shape = RoundedCornerShape(topEnd = 12.dp, topStart = 0.dp, bottomEnd = 12.dp, bottomStart = 0.dp)
                                    )
                                    .background(
                                        AdsUnlockButtonColor
                                    )
                                    .padding(start = 10.dp, end = 10.dp)
                            ) {
                                Text(
                                    text = "尝鲜推荐",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TimbreUnlockButton(
    modifier: Modifier,
    brush: Brush,
    title: String,
    clickable: () -> Unit
) {

    // The same background-then-clip order keeps each unlock button's ripple within its rounded
    // shape. The caller supplies size and padding through modifier.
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

@Composable
fun UpgradeDialog(
    modifier: Modifier = Modifier,
    model: App.UpgradeModel = koinInject(),
    state: AppUpgradeDTO
) {


    val fileState by model.file.collectAsState()
    // collectAsState recomposes the button label and click action whenever the model emits a new
    // file or progress value.
    val progress by model.progress.collectAsState()

    // The empty handler means back press and outside taps never close this dialog. It only
    // disappears when the caller stops showing it, e.g. after the model state changes.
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

            // The version is shown with a "v" prefix; a null version would print as "vnull".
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
                // A missing description shows as an empty text rather than "null".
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
                // Postponing copies the state with focus = false, and a null state stays null.
                if (state.focus != true) {
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .background(Color(0xffd6d6d6), RoundedCornerShape(50))
                            .weight(1f)
                            .height(30.dp)
                            .clickable { model.state.update { it?.copy(focus = false) } }
                    ) {
                        Text("下次再说")
                    }
                }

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
                            // The same button downloads first and, once a file exists, installs
                            // it. The decision reads fileState as of the last recomposition.
                            if (fileState == null) {
                                model.download(state)
                            } else {
                                fileState?.let { file -> model.install(file) }
                            }

                        }
                ) {

                    // Label precedence is file ready, then download progress, then idle. A
                    // finished file wins even while progress is still non-null.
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
