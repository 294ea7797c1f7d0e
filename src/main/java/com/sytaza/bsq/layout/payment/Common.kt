/*
 * Payment UI pieces built with Jetpack Compose: a two-way payment method picker, a dialog that
 * counts down an order's time limit, and a footer linking to the service agreement. PaymentOptions
 * holds no selection state of its own; it shows whatever type the caller passes and reports taps
 * through onChange, so the caller must store the choice and pass it back. PaymentDialog owns one
 * piece of state, the remaining-time text, which a CountDownTimer started in a DisposableEffect
 * updates. PaymentPermissionFooter reads the agreement from an injected launch model and navigates
 * to the app's web route when the link is tapped.
 */
package com.sytaza.bsq.layout.payment

import android.net.Uri
import android.os.CountDownTimer
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.sytaza.bsq.R
import com.sytaza.bsq.context.App
import com.sytaza.bsq.ui.drawTrapezoid
import com.sytaza.bsq.ui.localNavController
import com.sytaza.bsq.ui.parseCountdown
import com.sytaza.bsq.ui.VipPaymentBackGroundBrush
import com.sytaza.bsq.ui.VipPaymentButtonBrush
import kotlin.time.Duration
import org.koin.compose.koinInject

/**
 * Renders the WeChat and Alipay options as two equal-width tiles. Each tile has weight 1f, so the
 * row width minus the 10dp gap is split evenly between them. A selectedType other than "wxpay" or
 * "alipay" leaves both tiles unselected.
 */
@Composable
fun PaymentOptions(modifier: Modifier = Modifier, selectedType: String, onChange: (String) -> Unit) {
    Row(
        modifier.fillMaxWidth().height(50.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The key passed to onChange is the same literal compared for selected, so a tap followed
        // by recomposition highlights this tile.
        PaymentOption(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clickable { onChange("wxpay") },
            iconRes = R.drawable.icon_wxpay,
            text = "微信",
            selected = selectedType == "wxpay"
        )
        PaymentOption(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clickable { onChange("alipay") },
            iconRes = R.drawable.icon_alipay,
            text = "支付宝",
            selected = selectedType == "alipay"
        )
    }
}

/**
 * One tile: the fill is solid blue when selected and a faint translucent white otherwise. Click
 * handling comes only from the caller's modifier.
 */
@Composable
fun PaymentOption(modifier: Modifier = Modifier, iconRes: Int, text: String, selected: Boolean) {
    val background = if (selected) Color(0xFF0066FF) else Color(0x10FFFFFF)
    Box(
        modifier.background(background, RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painterResource(iconRes), null,
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified
            )
            Text(text, fontSize = 18.sp)
        }
    }
}

/**
 * Shows the order dialog with a live countdown and two buttons. onClose(true) means the user says
 * they paid and onClose(false) means they cancelled. The dialog has no visibility flag, so the
 * caller must stop composing it to hide it.
 */
@Composable
fun PaymentDialog(
    modifier: Modifier = Modifier,
    title: String,
    headerPainter: Painter,
    backgroundBrush: Brush = VipPaymentBackGroundBrush,
    buttonBrush: Brush = VipPaymentButtonBrush,
    // 使用ISO-8601 格式
    expireDuration: String,
    onClose: (success: Boolean) -> Unit = {}
) {
    // Holds null until the first tick and again after the timer finishes; null makes the body show
    // the expired message.
    val remainingTime = remember { mutableStateOf<String?>(null) }
    // Keyed on expireDuration, so a new value cancels the running timer in onDispose and starts a
    // fresh one. Leaving composition also cancels it.
    DisposableEffect(expireDuration) {
        // Duration.parse throws IllegalArgumentException on a string it cannot parse.
        val duration = Duration.parse(expireDuration)
        val timer = object : CountDownTimer(
            duration.inWholeMilliseconds,
            1000L
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Converts milliseconds to fractional seconds before formatting; for example,
                // 59500 ms becomes 59.5.
                remainingTime.value = (millisUntilFinished / 1000.0).parseCountdown()
            }

            override fun onFinish() {
                remainingTime.value = null
            }
        }.start()
        onDispose {
            timer.cancel()
        }
    }
    // An empty dismiss handler means back presses and outside taps do nothing, so the two buttons
    // are the only way out.
    Dialog(onDismissRequest = {}) {
        Box(
            modifier.fillMaxWidth().fillMaxHeight(0.3f).drawTrapezoid(backgroundBrush, 0.15f, 10f),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                Modifier.align(Alignment.TopCenter).fillMaxHeight().offset(y = -20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    headerPainter,
                    modifier = Modifier.size(80.dp),
                    contentDescription = null,
                )
                Text(
                    title,
                    color = Color(0xFF422F3D),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.W700
                )
            }
            Column(
                Modifier.align(Alignment.Center).padding(top = 50.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = if (remainingTime.value != null) {
                        "订单倒计时:" + remainingTime.value
                    } else {
                        "支付单已过期"
                    },
                    color = Color(0xFF422F3D),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W700
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(10.dp).align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // RoundedCornerShape(50) is a percentage, which gives a pill shape. Because
                // clickable comes after padding, the outer 5dp ring is painted but does not
                // respond to taps.
                Box(
                    modifier = Modifier
                        .background(buttonBrush, RoundedCornerShape(50))
                        .weight(1f)
                        .padding(5.dp).clickable { onClose(true) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "已完成支付",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400
                    )
                }
                // A gradient with two identical colors paints a flat gray through the same
                // Brush-based background call.
                Box(
                    modifier = Modifier
                        .background(
                            Brush.linearGradient(listOf(Color.LightGray, Color.LightGray)),
                            RoundedCornerShape(50)
                        )
                        .weight(1f)
                        .padding(5.dp).clickable { onClose(false) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "取消支付",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400
                    )
                }

            }
        }
    }
}

/**
 * Emits two Text lines that share the caller's modifier; the parent decides how they are stacked.
 * The agreement is read once per composition from the injected LaunchModel.
 */
@Composable
fun PaymentPermissionFooter(modifier: Modifier = Modifier, model: App.LaunchModel = koinInject()) {
    val navController = localNavController.current
    val agreement = model.agreement
    Text(
        buildAnnotatedString {
            append("购买代表同意接受")
            withLink(
                LinkAnnotation.Clickable(
                    "user_profile",
                    styles = TextLinkStyles(
                        SpanStyle(
                            color = Color.Blue,
                            textDecoration = TextDecoration.None,
                        )
                    )
                ) {
                    // Both the title and the agreement URL are percent-encoded so that characters
                    // such as & or ? in the URL cannot split the route's query parameters.
                    navController.navigate("Web?title=${Uri.encode("服务协议")}&file=false&url=${Uri.encode(agreement?.userUrl)}")
                }
            ) { append("《服务协议》") }
        },
        modifier = modifier,
        color = Color(0x60FFFFFF),
        fontSize = 12.sp
    )
    Text(
        "未成年人需要在法定监护人的指导及同意下购买",
        modifier = modifier,
        color = Color(0x60FFFFFF),
        fontSize = 12.sp
    )
}
