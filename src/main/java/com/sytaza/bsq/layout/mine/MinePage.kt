/*
 * Builds the account ("mine") tab in Compose. It stacks four parts: a user header with avatar,
 * nickname, VIP badge and a settings button; a VIP card whose medal, text and button follow the
 * VIP state; two tiles for unlocked and favourite timbres; and three single-entry lists for the
 * video guide, help and about. Each section gets its models from Koin as default parameters, and
 * the two headers collect the models' flows as Compose state so they redraw when the data changes.
 * Navigation passes route strings to safeNavigate on the local nav controller, except the guide
 * entry, which starts MediaActivity for a result.
 */
package com.sytaza.bsq.layout.mine

import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.filled.Settings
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.rememberAsyncImagePainter
import com.sytaza.bsq.R
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.sytaza.bsq.layout.home.HomeModel
import com.sytaza.bsq.media.MediaActivity
import com.sytaza.bsq.ui.AggregationItem
import com.sytaza.bsq.ui.AggregationList
import com.sytaza.bsq.ui.drawTrapezoid
import com.sytaza.bsq.ui.localNavController
import com.sytaza.bsq.ui.safeNavigate
import org.koin.compose.koinInject

/**
 * Shows the avatar, nickname and VIP badge, with a settings pill pushed to the far end. The models
 * are default parameters filled by Koin, so callers pass nothing, while a caller can still supply
 * its own instances.
 */
@Composable
private fun UserHeader(
    modifier: Modifier = Modifier,
    profileModel: User.ProfileModel = koinInject(),
    paymentRightsModel: User.PaymentRightsModel = koinInject()
) {
    val nav = localNavController.current
    // Both values are nullable and read through ?. below, so the header must render before any
    // profile or VIP data has arrived.
    val vip by paymentRightsModel.vip.collectAsState()
    val principal by profileModel.principal.collectAsState()

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ContentScale.Crop fills the 64dp circle, so a non-square avatar is trimmed rather than
        // stretched.
        Image(
            painter = rememberAsyncImagePainter(principal?.avatar),
            contentDescription = null,
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier,
                text = principal?.nickName ?: "",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            Icon(
                modifier = Modifier.size(47.dp, 20.dp),
                painter = painterResource(if (vip?.state == 1) R.drawable.icon_vip else R.drawable.icon_vip_expired),
                contentDescription = null,
                tint = Color.Unspecified
            )
        }

        // The weighted spacer takes all leftover width, which pushes the settings pill to the
        // right edge.
        Spacer(Modifier.weight(1f))

        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(Color.Unspecified.copy(alpha = 0.2f))
                .clickable { nav.safeNavigate("Setting") }
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                modifier = Modifier.size(14.dp),
                imageVector = Icons.Default.Settings,
                contentDescription = null,
                tint = Color.White
            )

            Text(
                text = "设置",
                color = Color.White,
                fontSize = 16.sp
            )
        }
    }
}

/**
 * Draws a 120dp VIP card: a trapezoid gradient backdrop with a row on top holding the medal, text
 * chosen by VIP state, and a button that opens the payment route.
 */
@Composable
private fun VipHeader(
    modifier: Modifier = Modifier,
    profileModel: User.ProfileModel = koinInject(),
    paymentRightsModel: User.PaymentRightsModel = koinInject()
) {
    val nav = localNavController.current
    val vip by paymentRightsModel.vip.collectAsState()

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(120.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .drawTrapezoid(
                    brush = Brush.linearGradient(listOf(Color(0xFFFFECB3), Color.White)),
                    angle = 0.05f,
                    radius = 10f
                )
        )

        Row(
            modifier = Modifier.padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Grey out the medal unless the VIP is active
            val filter = if (vip?.state == 1) null else {
                ColorFilter.colorMatrix(
                    ColorMatrix().apply {
                        // Saturation 0 turns the medal greyscale. Worked case: state 2 gives a
                        // grey medal, state 1 gives a null filter and the image draws in full
                        // colour.
                        setToSaturation(0f)
                    }
                )
            }

            Image(
                modifier = Modifier
                    .width(102.dp)
                    .padding(horizontal = 12.dp),
                painter = painterResource(R.drawable.img_vip_medal),
                contentDescription = null,
                colorFilter = filter
            )

            // VIP state: 0 = none, 1 = valid, 2 = expired
            when (vip?.state) {
                0 -> {
                    // The text column is shifted 15dp down from its vertically centred place in
                    // the row.
                    Column(
                        modifier = Modifier.offset(y = 15.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 标题
                        Text(
                            text = "普通用户",
                            color = Color(0xFF975825),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = "开通会员音色无限制",
                                color = Color(0xFF999999),
                                fontSize = 16.sp
                            )
                        }
                    }
                }
                1 -> {
                    Column(
                        modifier = Modifier.offset(y = 15.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 标题
                        Text(
                            text = "VIP会员",
                            color = Color(0xFF975825),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = "有效期剩余",
                                color = Color.Black,
                                fontSize = 13.sp
                            )
                            // No fontSize is set here, so the number uses the default text size
                            // between the two 13sp labels. With remainDay 30 the row reads 有效期剩余
                            // 30 天.
                            Text(
                                text = "${vip?.remainDay}",
                                color = Color(0xFF975825)
                            )
                            Text(
                                text = "天",
                                color = Color.Black,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
                2 -> {
                    Column(
                        modifier = Modifier.offset(y = 15.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 标题
                        Text(
                            text = "VIP会员",
                            color = Color(0xFF975825),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = "会员已过期${vip?.expireDay}天",
                                color = Color.LightGray,
                                fontSize = 14.sp
                            )
                        }
                    }
                }

                else -> { }
            }

            // Pushes the payment button to the right edge of the card.
            Spacer(Modifier.weight(1f))

            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Brush.linearGradient(colors = listOf(Color(0xFF975825), Color(0xFF5A2A01))))
                    .clickable { nav.safeNavigate("VipPayment") }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = when (vip?.state) {
                        1 -> "续费"
                        2 -> "续费"
                        else -> "开通"
                    },
                    color = Color.White,
                    fontSize = 16.sp
                )

                Icon(
                    modifier = Modifier.size(14.dp),
                    imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                    contentDescription = null,
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Lays out two equal-width tiles linking to unlocked timbres and favourite timbres, each showing a
 * count.
 */
@Composable
private fun Repository(
    modifier: Modifier = Modifier,
    profileModel: User.ProfileModel = koinInject(),
    paymentRightsModel: User.PaymentRightsModel = koinInject(),
    behaviorModel: User.BehaviorModel = koinInject()
) {
    val nav = localNavController.current

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This local value shadows the modifier parameter, so the parameter styles only the outer
        // Row. Both tiles share this chain of equal weight, 70dp height, rounded gradient and 10dp
        // padding.
        val modifier =  Modifier
            .weight(1f)
            .height(70.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF7D7FFF), Color(0xFF7DC4FF))))
            .padding(10.dp)
        Column(
            modifier = modifier
                .clickable { nav.safeNavigate("MyUnlockedTimbre") },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "我的音色包",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "已开通${paymentRightsModel.unlockTimbreCount}个",
                color = Color(0x80FFFFFF),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        }

        Column(
            modifier = modifier
                .clickable { nav.safeNavigate("MyFavoriteTimbre") },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "我的收藏",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "已收藏${behaviorModel.favoriteCount}个",
                color = Color(0x80FFFFFF),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}

/**
 * Public entry for the tab. It stacks the three header sections and the three entry lists in a
 * column with 10dp gaps and 20dp top padding.
 */
@Composable
fun MinePage(
    modifier: Modifier = Modifier,
    launchModel: App.LaunchModel = koinInject(),
    homeModel: HomeModel = koinInject()
) {
    val nav = localNavController.current
    val ctx = LocalContext.current

    // Registers an activity-result launcher. The guide entry uses it to start MediaActivity.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result -> }

    Column(
        modifier = modifier.padding(start = 10.dp, top = 20.dp, end = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Order here is the on-screen top-to-bottom order of the sections.
        UserHeader()
        VipHeader()
        Repository()

        // Each AggregationList gets a one-element list, so the three entries are built as separate
        // lists rather than one list of three.
        AggregationList(modifier = Modifier.fillMaxWidth(), listOf(
            AggregationItem(
                painter = painterResource(R.drawable.icon_finger),
                title = "视频教程",
                clickable = { r, i -> homeModel.guideUri?.let {
                    // Forward the guide URI's query parameters as intent extras
                    val uri = Uri.parse(it)
                    // Only the query string of the guide URI reaches the activity. Its scheme,
                    // host and path are not passed on.
                    val intent = Intent(ctx, MediaActivity::class.java)
                    // queryParameterNames holds each name once, and getQueryParameter returns the
                    // first decoded value. So "...?id=7&id=8&t=a" gives String extras id="7" and
                    // t="a".
                    for (p in uri.queryParameterNames) {
                        intent.putExtra(p, uri.getQueryParameter(p))
                    }
                    // Nothing runs when guideUri is null, because the let block is skipped and the
                    // tap has no effect.
                    launcher.launch(intent)
                }}
            )
        ))

        AggregationList(modifier = Modifier.fillMaxWidth(), listOf(
            AggregationItem(
                painter = painterResource(R.drawable.icon_help),
                title = "帮助与反馈",
                href = "Help"
            )
        ))

        AggregationList(modifier = Modifier.fillMaxWidth(), listOf(
            AggregationItem(
                painter = painterResource(R.drawable.icon_info),
                title = "关于变声工厂",
                suffix = "版本号 1.1",
                href = "About"
            )
        ))
    }
}
