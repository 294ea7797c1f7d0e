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

    var selectedType by remember { mutableStateOf("wxpay") }
    var timbre by remember { mutableStateOf<TimbreProductEntity?>(null) }
    var unlockConfig by remember { mutableStateOf<UnlockPayloadConfig?>(null) }
    var showProcessing by remember { mutableStateOf(false) }
    var orderResp by remember { mutableStateOf<OrderCreateResp?>(null) }

    suspend fun onProcessing(resp: OrderCreateResp) {
        model.emit(PaymentAction.AddTransaction(
            transactionId = resp.orderId,
            price = "${resp.orderAmount}",
            productId = timbre?.id ?: "",
            productName = timbre?.name ?: "",
            productType = "TIMBRE",
        ))
    }

    suspend fun onSuccess(resp: OrderCreateResp) {
        model.emit(PaymentAction.PaySuccess(transactionId = resp.orderId))
        println("onSuccess: ${resp.orderId}")
        model.emit(PaymentAction.QueryTransaction(transactionId = resp.orderId) { tx ->
            println("serverTxId: ${tx?.serverTransactionId}")
            // 触发余额/已购刷新
            model.emit(PaymentAction.Sync)
        })
    }

    suspend fun onCompleted(resp: OrderCreateResp) {
        onProcessing(resp)
        onSuccess(resp)
    }

    suspend fun onCancelled(resp: OrderCreateResp) {
        model.emit(PaymentAction.CancelTransaction(transactionId = resp.orderId))
        println("onCancelled: ${resp.orderId}")
    }

    suspend fun onFailed(requestNo: String, errorMessage: String) {
        model.emit(PaymentAction.FailTransaction(platformOrderId = requestNo, message = errorMessage))
        println("onFailed: $requestNo $errorMessage")
    }

    suspend fun createOrderForLocal(resp: OrderCreateResp) {
        try {
            model.emit(PaymentAction.CreateTransaction(
                transactionId = resp.orderId,
                price = "${resp.orderAmount}",
                productId = timbre?.id ?: "",
                productName = timbre?.name ?: "",
                productType = "TIMBRE",
                platformOrderId = resp.orderId,
            ) { tx ->
                println("createOrder: ${resp.orderId} ${tx?.transactionId}")
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun reportFailure(requestNo: String, reason: String) {
        onFailed(requestNo, reason)
    }

    suspend fun completeOrder(resp: OrderCreateResp) {
        try {
            model.emit(PaymentAction.ClearPendingTransaction {
                println("completeOrder: pending transaction cleared")
            })
            onCompleted(resp)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun createPayment() {
        if (timbre == null || unlockConfig == null) return
        val pfType = selectedType
        try {
            // 1) 创建订单
            val order = withContext(Dispatchers.IO) { client.payInitiate(
                category = "PRODUCT",
                type = "TIMBRE",
                pfType = pfType,
                orderAmount = (if (rightsModel.isEffectVip()) (unlockConfig?.vipPrice ?: 0.0) else (unlockConfig?.price ?: 0.0)).toFloat(),
                payload = unlockConfig
            ) }.getOrNull().also { resp ->
                orderResp = resp
            }
            if (order == null) return

            createOrderForLocal(order)

            // 2) 展示支付过渡弹框
            showProcessing = true

            // 3) 发起支付（在结果回调中关闭弹框）
            val impl = PayImpl(context)
            val unlockPayload = unlockConfig
            when (pfType) {
                "alipay" -> {
                    val resp = API_GSON.fromJson(order.orderToken, AlipayPayResult::class.java)
                    impl.alipay(resp) { result ->
                        scope.launch {
                            when (result) {
                                PayResult.Success -> {
                                     completeOrder(order)
                                    Toast.makeText(context, "支付宝支付成功", Toast.LENGTH_SHORT).show()
                                }
                                is PayResult.Failed -> {
                                    reportFailure(order.orderId, result.message)
                                    Toast.makeText(context, "支付宝支付失败", Toast.LENGTH_SHORT).show()
                                }
                                PayResult.Cancelled -> {
                                    Toast.makeText(context, "支付宝支付取消", Toast.LENGTH_SHORT).show()
                                }
                                PayResult.Unverifiable -> {
                                    Toast.makeText(context, "支付宝支付结果校验中，请稍后查看订单状态", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // 关闭过渡弹框
                            showProcessing = false
                        }
                    }
                }
                "wxpay" -> {
                    val resp = API_GSON.fromJson(order.orderToken, WechatPayResult::class.java)
                    impl.wechat(resp) { result ->
                        scope.launch {
                            when (result) {
                                PayResult.Success -> {
                                    completeOrder(order)
                                    Toast.makeText(context, "微信支付成功（本地校验）", Toast.LENGTH_SHORT).show()
                                }
                                is PayResult.Failed -> {
                                    reportFailure(order.orderId, result.message)
                                    Toast.makeText(context, "微信支付失败", Toast.LENGTH_SHORT).show()
                                }
                                PayResult.Cancelled -> {
                                    Toast.makeText(context, "微信支付取消", Toast.LENGTH_SHORT).show()
                                }
                                PayResult.Unverifiable -> {
                                    Toast.makeText(context, "结果校验中，请在小程序查看订单", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // 关闭过渡弹框
                            showProcessing = false
                        }
                    }
                }
                "bobushenqi" -> {
                    impl.bobushenqi(order.orderId, order.orderToken, unlockPayload) { ok ->
                        scope.launch {
                            if (ok) {
                                completeOrder(order)
                                Toast.makeText(context, "钻石支付成功", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "钻石支付失败", Toast.LENGTH_SHORT).show()
                            }
                            // 关闭加载
                            showProcessing = false
                        }
                    }
                }
                else -> {
                    showProcessing = false
                    Toast.makeText(context, "暂不支持的支付方式", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            showProcessing = false
            Toast.makeText(context, "创建订单失败：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    LaunchedEffect(productType, productId) {
        timbre = TimbreProductApi(client).get(productId).getOrNull()?.data
        unlockConfig = timbre?.unlockPayload?.let {
            val json = API_GSON.toJson(it)
            API_GSON.fromJson(json, UnlockPayloadConfig::class.java)
        }
    }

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
            AvatarImage(
                modifier = Modifier.size(65.dp),
                url = timbre?.imgUrl,
                hash = timbre?.code,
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
            Row(
                modifier = Modifier.clickable(onClick = {
                    scope.launch { navController.navigate("/discount") }
                }),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "优惠")
                Spacer(modifier = Modifier.weight(1f))
                Text(text = if (rightsModel.isEffectVip()) "已开通VIP" else "开通VIP即可享受会员价格")
                Icon(
                    painter = painterResource(id = if (rightsModel.isEffectVip()) R.drawable.icon_checked else R.drawable.icon_unchecked),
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
            if (!rightsModel.isEffectVip()) {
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
            selected = selectedType,
            onChanged = { v -> selectedType = v },
        )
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
                    scope.launch { createPayment() }
                }
                .height(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "同意协议并立即购买 ￥${(if (rightsModel.isEffectVip()) unlockConfig?.vipPrice else unlockConfig?.price) ?: 0.0}",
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

        if (showProcessing) {
            val orderExpireDuration = orderResp?.expireDuration.toString()
            val start = Brush.linearGradient(colors = listOf(Color(0xFF7D7FFF), Color(0xFF7DC4FF)))
            val end = Brush.linearGradient(colors = listOf(Color(0xFF7700FF), Color(0xFF0022FF)))
            PaymentDialog(
                iconPainter = painterResource(R.drawable.logo_round),
                iconDescription = "支付处理中",
                startGradient = start,
                endGradient = end,
                countdownText = orderExpireDuration,
                onFinish = { status ->
                    if (status) {
                        orderResp?.let {
                            scope.launch { onCompleted(it) }
                        }
                    } else {
                        orderResp?.let {
                            scope.launch { onCancelled(it) }
                            showProcessing = false
                            Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT).show()
                        }
                    }
                },
            )
        }
    }
}
