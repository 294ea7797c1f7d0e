/*
 * Shows a purchase screen for a single timbre product. It loads the product by id, turns its
 * unlock payload into typed prices, and lays out product, order and payment-method sections above
 * a pay button. The button hands the page's state holders and callback boxes to runCreatePay. The
 * order-created, completion and failure callbacks are linked through Ref.ObjectRef boxes, so
 * helper functions can reach the current context, the navigation controller and each other. While
 * showProcessing is true, a dialog lets the user confirm payment, which checks the order, or
 * cancel it; on completion the page returns once the rights model reports the timbre as in effect.
 */
package com.sytaza.bsq.layout.payment

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import android.content.Context
import androidx.navigation.NavController
import kotlin.jvm.internal.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.R
import com.sytaza.bsq.api.API_GSON
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.OrderCreateResp
import com.sytaza.bsq.api.TimbreProductApi
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.context.UnlockPayloadConfig
import com.sytaza.bsq.context.User
import com.sytaza.bsq.ui.AvatarImage
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.throttleClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

/**
 * Takes productType only as a key for the loading effect below; the product itself is fetched by
 * productId alone.
 */
@Composable
fun PurchasePage(
    modifier: Modifier = Modifier,
    productType: String,
    productId: String,
    client: ApiClient = koinInject(),
    model: PaymentModel = koinInject(),
    rightsModel: User.PaymentRightsModel = koinInject()
) {
    val navController = LocalNavController.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The payment type starts as "wxpay" until PaymentOptions reports another choice; the state
    // object, not its value, is passed to runCreatePay, so the helper reads the selection current
    // at the time of the click.
    val selectedTypeState = remember { mutableStateOf("wxpay") }
    var selectedType by selectedTypeState
    val timbreState = remember { mutableStateOf<TimbreProductEntity?>(null) }
    var timbre by timbreState
    val unlockConfigState = remember { mutableStateOf<UnlockPayloadConfig?>(null) }
    var unlockConfig by unlockConfigState
    val showProcessing = remember { mutableStateOf(false) }
    val orderResp = remember { mutableStateOf<OrderCreateResp?>(null) }
    // These boxes are rebuilt on each recomposition and filled with the context and NavController
    // of that composition, so helpers that take the box read the values it held when it was built.
    val contextRef = Ref.ObjectRef<Context>().apply { element = context }
    val navRef = Ref.ObjectRef<NavController>().apply { element = navController }

    // 支付完成: check the order, refresh the timbre's rights, and leave once it is granted.
    val onCompleted = Ref.ObjectRef<(OrderCreateResp) -> Unit>().apply {
        // The steps run in order inside one coroutine: the completion helper runs first, then the
        // dialog is hidden, then the rights check decides whether to leave.
        element = { order ->
            scope.launch {
                onPaymentCompleted(model, order, contextRef, rightsModel, timbreState)
                showProcessing.value = false
                // timbre is read through its state delegate after the helper returns, so the check
                // uses whatever product the state holds at that moment; if the rights model does
                // not report it as in effect, the page stays open.
                if (rightsModel.isEffected(timbre?.code ?: "")) popBackOnPaymentDone(navRef)
            }
        }
    }
    val onFailed = Ref.ObjectRef<(String, String) -> Unit>().apply {
        // Each failure report launches its own coroutine, so the callback returns at once to
        // whoever calls it.
        element = { code, message -> scope.launch { showPaymentFailure(contextRef, code, message) } }
    }
    // What the payment task reports back when it is done with an order.
    val onPaid = Ref.ObjectRef<(OrderCreateResp) -> Unit>().apply {
        // OrderCreatedCallback gets the onCompleted box rather than the lambda, which gives the
        // order-created path a route to the completion path.
        element = OrderCreatedCallback(contextRef, model, onCompleted, rightsModel, orderResp)
    }

    // The effect reruns whenever productType or productId changes; a failed request or a missing
    // data field leaves timbre null, which leaves unlockConfig null and makes every price show
    // 0.0.
    LaunchedEffect(productType, productId) {
        timbre = TimbreProductApi(client).get(productId).getOrNull()?.data
        // The payload is written to JSON and parsed back as UnlockPayloadConfig, which turns
        // whatever structure Gson serialises, for example a map holding price 9.9 and vipPrice
        // 6.9, into a typed object with those fields.
        unlockConfig = timbre?.unlockPayload?.let {
            val json = API_GSON.toJson(it)
            API_GSON.fromJson(json, UnlockPayloadConfig::class.java)
        }
    }

    // The modifier parameter is not applied here; this Column builds its own padding and IME
    // inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CenterAlignedTopAppBar(
            title = {
                Text(text = "购买")
            },
            navigationIcon = {
                IconButton(onClick = { scope.launch { navController.popBackStack() } }) {
                    Icon(
                        painter = painterResource(id = R.drawable.icon_back),
                        contentDescription = "Back",
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
            ),
        )

        Text(text = "商品信息")

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(0xFF063460), shape = RoundedCornerShape(10.dp))
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Until the product loads, both url and name are null, and the avatar draws from those
            // nulls.
            AvatarImage(
                modifier = Modifier.size(65.dp),
                url = timbre?.imgUrl,
                name = timbre?.code,
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(text = timbre?.name ?: "", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(text = "音色包", fontSize = 16.sp, fontWeight = FontWeight.Normal)
            }
        }


        Text(text = "订单信息")
        Column(
            modifier = Modifier
                .background(color = Color(0xFF063460), shape = RoundedCornerShape(10.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Tapping the discount row opens the VIP payment screen through navRef, whatever the
            // current VIP state is.
            Row(
                modifier = Modifier.clickable(onClick = {
                    scope.launch { navigateToVipPayment(navRef) }
                }),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "优惠")
                Spacer(modifier = Modifier.weight(1f))
                // The same isEffectVip flag picks this text, the check icon below, whether the
                // original-price row is shown, and which price the pay button displays.
                Text(text = if (rightsModel.isEffectVip) "已开通VIP" else "开通VIP即可享受会员价格")
                Icon(
                    painter = painterResource(id = if (rightsModel.isEffectVip) R.drawable.icon_checked else R.drawable.icon_unchecked),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.Unspecified
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "数量")
                Spacer(modifier = Modifier.weight(1f))
                // Quantity is fixed at one; nothing on the page changes it.
                Text(text = "1", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "会员价")
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = "￥${unlockConfig?.vipPrice ?: 0.0}",
                    color = Color(0xFFFFDE76),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // VIP users see only the member price; others see both prices so the saving is
            // visible.
            if (!rightsModel.isEffectVip) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = "原价")
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = "￥${unlockConfig?.price ?: 0.0}",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Text(text = "支付方式")
        PaymentOptions(
            selectedType = selectedType,
            onChange = { v -> selectedType = v },
        )
        // The weighted spacer takes the leftover height of the Column, which pushes the pay button
        // and footer to the bottom.
        Spacer(modifier = Modifier.weight(1f))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(Color(0xFF7700FF), Color(0xFF0022FF)),
                    ),
                    shape = RoundedCornerShape(50),
                )
                .clip(RoundedCornerShape(50))
                .throttleClick {
                    scope.launch {
                        // All arguments are state objects or boxes rather than plain values, so
                        // runCreatePay sees the payment type, product and config current when the
                        // coroutine runs.
                        runCreatePay(model, rightsModel, contextRef, onPaid, onFailed, selectedTypeState,
                            timbreState, unlockConfigState, orderResp, showProcessing)
                    }
                }
                .height(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The price shown follows VIP state, for example price 9.9 and vipPrice 6.9 show
            // "￥6.9" to a VIP and "￥9.9" to anyone else, and 0.0 while the config is missing.
            Text(
                text = "同意协议并立即购买 ￥${(if (rightsModel.isEffectVip) unlockConfig?.vipPrice else unlockConfig?.price) ?: 0.0}",
                fontSize = 20.sp,
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PaymentPermissionFooter()
        }

        // The dialog exists only while showProcessing is true, so clearing the flag, from
        // completion or cancel, removes it.
        if (showProcessing.value) {
            // true: the user says the payment is done, so the order is checked; false cancels it.
            PaymentDialog(
                title = "支付处理中",
                headerPainter = painterResource(R.drawable.logo_round),
                expireDuration = orderResp.value?.expireDuration.toString(),
            ) { status ->
                if (status) {
                    // ConfirmCallback is built and called right away, and gets the same
                    // onCompleted and onFailed boxes that the pay flow uses.
                    ConfirmCallback(showProcessing, onCompleted, onFailed, model, orderResp)()
                } else {
                    // With no order stored, cancel does nothing: the dialog stays open and no
                    // toast appears.
                    orderResp.value?.let {
                        // The cancel request runs in the background; the dialog closes and the
                        // toast shows at once without waiting for the request's result.
                        scope.launch { cancelPaymentOrder(model, it) }
                        showProcessing.value = false
                        Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
