/*
 * Shows a screen where the user turns gold coins into cash. On first composition it loads an
 * exchange preview from the server into local state, and every card and the submit button read
 * that single nullable value. The top card shows the coin balance and the amount that can be
 * exchanged, and a fixed card lists the rules. A pill button at the bottom sends the preview's
 * amount and token back as an exchange order. The button is drawn active and clickable only while
 * the preview reports itself valid.
 */
package com.sytaza.bsq.layout.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import com.sytaza.bsq.R
import com.sytaza.bsq.safePopBack
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.CashExchangeApi
import com.sytaza.bsq.api.OrderExchangeCashReq
import com.sytaza.bsq.api.CashExchangePreview
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.noRippleClickable
import com.sytaza.bsq.ui.toMoney
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
fun ExchangePage(modifier: Modifier = Modifier, client: ApiClient = koinInject()) {
    val navController = LocalNavController.current
    val scope = rememberCoroutineScope()
    // Stays null until the preview request returns data. Below, null counts as not valid, so the
    // button stays disabled until a valid preview arrives.
    var preview by remember { mutableStateOf<CashExchangePreview?>(null) }
    // Keyed on Unit, so the request runs once when the page enters composition and not on each
    // recomposition. When getOrNull yields null, the state is left as it was.
    LaunchedEffect(Unit) {
        CashExchangeApi(client).preview().getOrNull()?.let {
            preview = it.data
        }
    }
    Column(
        modifier
            .imePadding()
            .padding(10.dp, 0.dp, 10.dp, 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CenterAlignedTopAppBar(
            title = {

            },
            navigationIcon = {
                IconButton({
                    // Launched in the page's remembered scope, which Compose cancels once the page
                    // leaves composition.
                    scope.launch {
                        navController.safePopBack()
                    }
                }) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Default.ArrowBack,
                        contentDescription = null
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent
            )
        )
        // Balance card: the coin balance sits on the left and the exchangeable cash amount on the
        // right, pushed apart by SpaceBetween.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(
                    RoundedCornerShape(10.dp)
                )
                .background(Color(0xFF063460))
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("我的金币")
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.icon_gold),
                        contentDescription = null,
                        tint = Color.Unspecified
                    )
                    Text(
                        preview?.token?.toMoney().toString(),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFFFFD400)
                    )
                }
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.End
            ) {
                Text("可兑换金额")
                Text(
                    "￥ ${preview?.exchangeAmount?.toMoney()}",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFFFF7B00)
                )
            }
        }
        // The rule text is fixed in the layout: 1,000 coins equal 1 yuan, and the minimum exchange
        // is 1 yuan. Nothing on this page computes or checks these figures.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF063460))
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("兑换规则")
            Text(
                "1,000金币=1元人名币",
                fontSize = 12.sp
            )
            Text(
                "最低兑换金额为1元人名币",
                fontSize = 12.sp
            )
        }
        // Takes all leftover height of the column, which pushes the button to the bottom edge.
        // Because the column also has imePadding, the button stays above the keyboard.
        Spacer(
            Modifier.weight(1f)
        )
        // The Int overload of RoundedCornerShape takes a percentage, so 50 rounds the 40dp-high
        // box into a pill.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(
                    RoundedCornerShape(50)
                )
                .background(
                    brush = Brush.linearGradient(
                        listOf(
                            if (preview?.valid == true) {
                                // A valid preview gets an opaque purple-to-blue gradient.
                                // Otherwise the gradient runs from transparent to translucent
                                // white, which marks the disabled state.
                                Color(0xFF7700FF)
                            } else {
                                Color.Transparent
                            },
                            if (preview?.valid == true) {
                                Color(0xFF0022FF)
                            } else {
                                Color(0x60FFFFFF)
                            }
                        )
                    )
                )
                .noRippleClickable(
                    enabled = preview?.valid == true
                ) {
                    // The preview's gold and amount are exchanged; the page closes once it went
                    // through, and a refusal shows the server's message.
                    scope.launch {
                        // The order carries the amount and token taken from the loaded preview,
                        // not any value the user typed. popBackAfterExchange runs only when the
                        // response's status is true. Any other outcome, including a call where
                        // getOrNull yields null, leaves the page open and the preview unchanged.
                        val done = CashExchangeApi(client).submit(OrderExchangeCashReq(preview?.exchangeAmount, preview?.exchangeToken))
                        if (done.getOrNull()?.status == true) popBackAfterExchange(navController)
                    }
                }
                .height(
                    40.dp
                ),
            contentAlignment = Alignment.Center
        ) {
            // Shows the preview's validMessage when it is present. Otherwise it shows the fixed
            // label "兑换" (Exchange), which is also what appears before the preview loads.
            Text(
                text = preview?.validMessage ?: "兑换",
                fontSize = 20.sp
            )
        }
    }
}
