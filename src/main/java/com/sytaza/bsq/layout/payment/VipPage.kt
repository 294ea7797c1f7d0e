/*
 * Compose screens for buying VIP products and for picking a VIP exchange item. VipPaymentPage
 * loads the products once, keeps the chosen card index and payment type in state, and hands those
 * State objects to handleCreatePay when the buy button is tapped. handleCreatePay fills orderResp
 * and showPaying, and the processing dialog then either routes the stored order to onCompleted or
 * cancels it through handleCancel. VipExchangeSheet loads the exchange items into a bottom sheet,
 * tracks the chosen index, and its button only opens VipExchangeDialog, whose close also dismisses
 * the sheet.
 */
package com.sytaza.bsq.layout.payment

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import com.sytaza.bsq.R
import com.sytaza.bsq.api.OrderCreateResp
import com.sytaza.bsq.api.VipProductEntity
import com.sytaza.bsq.context.User
import com.sytaza.bsq.ui.VipExchangeDialog
import com.sytaza.bsq.ui.localNavController
import com.sytaza.bsq.ui.throttleClick
import com.sytaza.bsq.ui.toMoney
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Rows of the benefits table as title, free-user value and VIP value; Tips draws them in this
 * order with a divider between neighbours.
 */
private var vipTips = listOf(
	VipTip("每日限免音色", "3款/24h", "全场VIP免费+限免"),
	VipTip("变声时长", "看广告领取", "无限使用"),
	VipTip("音色模型", "原价", "全场8折"),
	VipTip("高级参数", "-", "全开"),
	VipTip("去广告", "-", "全程无打扰"),
	VipTip("变声时长", "-", "无限使用"),
	VipTip("优先客服", "-", "7x24快速响应"),
	VipTip("会员标识", "-", "专属角标"),
)

/**
 * Draws one product card: the background drawable switches with selected, name and price sit
 * centred, and the description is pinned to the bottom edge; a null name or description shows as
 * empty text.
 */
@Composable
private fun VipItem(modifier: Modifier = Modifier, entity: VipProductEntity, selected: Boolean) {
	Box(modifier = modifier.paint(painterResource(if (selected) R.drawable.img_vip_selected else R.drawable.img_vip_unselected))){
		Column(modifier = Modifier.align(Alignment.Center), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.CenterHorizontally) {
			Text(entity.name ?: "", fontSize = 18.sp, color = if (selected) Color(0xFF422F3D) else Color.Unspecified)
			Text("￥ ${entity.price?.toMoney()}", fontSize = 28.sp, fontWeight = FontWeight.W700, color = if (selected) Color(0xFF422F3D) else Color.Unspecified)
		}
		Text(entity.description ?: "", modifier = Modifier.align(Alignment.BottomCenter).offset(y = (-2).dp))
	}
}

/**
 * The three models default to koinInject, so callers normally pass only a modifier, while a caller
 * can still supply its own instances.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VipPaymentPage(
	modifier: Modifier = Modifier,
	vipPageModel: VipPageModel = koinInject(),
	paymentModel: PaymentModel = koinInject(),
	paymentRights: User.PaymentRightsModel = koinInject(),
) {
	val navController = localNavController.current
	val scope = rememberCoroutineScope()
	val context = LocalContext.current

	// Each State object is held in its own val next to its delegate, so the object itself can be
	// passed to handleCreatePay while this composable reads and writes the plain value.
	val selectedIdxState = remember { mutableIntStateOf(value = 0) }
	var selectedIdx by selectedIdxState
	// The payment type starts as "wxpay", and PaymentOptions replaces it with whatever string its
	// callback reports.
	val selectedTypeState = remember { mutableStateOf(value = "wxpay") }
	var selectedType by selectedTypeState
	val showPayingState = remember { mutableStateOf(false) }
	var showPaying by showPayingState
	// Filled by handleCreatePay and read by both the cancel path and the completion path of the dialog.
	val orderRespState = remember { mutableStateOf<OrderCreateResp?>(null) }
	var orderResp by orderRespState

	// 加载支付套餐列表
	LaunchedEffect(Unit) { vipPageModel.getPayments() }

	// 支付完成回调
	val onCompleted: (OrderCreateResp) -> Unit = {
		scope.launch {
			// Runs in the page's scope, so it is cancelled if the page leaves composition before
			// it finishes.
			// A paid order closes the processing dialog; one still processing leaves it open.
			if (showPaymentResult(paymentModel, it, context, paymentRights)) showPaying = false
		}
	}

	// 支付失败回调
	val onFailed: (String, String) -> Unit = { code, message ->
		scope.launch { showPaymentFailure(context, code, message) }
	}

	// 创建支付
	val handleCreatePay: () -> Unit = {
		scope.launch {
			// The states go in whole, so handleCreatePay can store the order and open the dialog
			// without owning this composable's state.
			handleCreatePay(
				paymentModel, vipPageModel, context,
				onCompleted, onFailed,
				selectedTypeState, selectedIdxState,
				orderRespState, showPayingState,
			)
		}
	}

	// 取消支付
	val handleCancel: () -> Unit = {
		orderResp?.let {
			// The cancel request runs in the background, while the dialog closes and the toast
			// shows at once without waiting for it; orderResp is left set, and with no order
			// nothing happens and the dialog stays open.
			scope.launch { cancelVipPayment(paymentModel, it) }
			showPaying = false
			Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT).show()
		}
	}

	// imePadding keeps the page above the soft keyboard, and the bottom padding keeps the footer
	// off the screen edge.
	Column(
		modifier = modifier.imePadding().padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
		verticalArrangement = Arrangement.spacedBy(10.dp),
		horizontalAlignment = Alignment.Start,
	) {
		// The navigation slot calls popBackVipPage inside a coroutine of the page scope, and the
		// transparent colours let the page background show through the bar.
		CenterAlignedTopAppBar(
			title = {},
			navigationIcon = {
				IconButton(onClick = { scope.launch { popBackVipPage(navController) } }){
				}
			},
			colors = TopAppBarDefaults.topAppBarColors(Color.Transparent)
		)
		Text("选择套餐")
		Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
			// Selection is stored by position, not by product: with three products, tapping the
			// second sets selectedIdx to 1, and if a reload returns fewer items than that index,
			// no card is highlighted.
			for ((index, p) in vipPageModel.payments.withIndex()) {
				VipItem(Modifier.weight(1f).clickable {
					selectedIdx = index
				}, p, selectedIdx == index)
			}
		}
		Text("支付方式")
		PaymentOptions(selectedType = selectedType) {
			selectedType = it
		}
		Text("会员权益")
		// weight(1f) gives the benefits table whatever height the fixed rows leave over, so the
		// buy button and footer stay visible while the table scrolls inside.
		Tips(Modifier.weight(1f))
		// The buy button draws a rounded gradient and starts handleCreatePay through throttleClick
		// instead of clickable.
		Box(Modifier.fillMaxWidth()
			.background(Brush.linearGradient(listOf(Color(0xFF7700FF),Color(0xFF0022FF))), RoundedCornerShape(50)).throttleClick { handleCreatePay() }.height(40.dp), contentAlignment = Alignment.Center) {
			Text("立即购买", fontSize = 20.sp)
		}
		Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
			PaymentPermissionFooter()
		}
	}
	// The dialog's Boolean result picks the path: true passes the stored order to onCompleted, and
	// false goes through handleCancel.
	if (showPaying) {
		PaymentDialog(title = "支付处理中", headerPainter = painterResource(R.drawable.img_vip_medal), expireDuration = orderResp?.expireDuration.toString()) {
			if (it) {
				// With no stored order a true result does nothing, so the dialog stays open until
				// showPaying changes.
				orderResp?.let { it1 -> onCompleted(it1) }
			} else {
				handleCancel()
			}
		}
	}
}

/**
 * Shows a header row and a scrolling list in three equal-weight columns, so each header cell lines
 * up with the row cells below it.
 */
@Composable
private fun Tips(modifier: Modifier = Modifier) {
	Column(modifier.background(Color.White.copy(0.1f), RoundedCornerShape(10.dp)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
		Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
			Text("权益", modifier = Modifier.weight(1f))
			Text("免费用户", modifier = Modifier.weight(1f))
			Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
				// Holds the VIP icon in a weighted Box so it takes the same column width as the
				// header texts.
				Icon(painterResource(R.drawable.icon_vip), null, modifier = Modifier.width(30.dp), Color.Unspecified)
			}
		}
		HorizontalDivider(color = DividerDefaults.color.copy(0.5f))
		// weight(1f) bounds this list to the space left under the header, which gives
		// verticalScroll a finite height to scroll within.
		Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
			for ((index, e) in vipTips.withIndex()) {
				Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
					Text(e.title, modifier = Modifier.weight(1f))
					Text(e.free, modifier = Modifier.weight(1f), color = Color.LightGray.copy(0.5f))
					Text(e.vip, modifier = Modifier.weight(1f), color = Color(0xFFFFDE76))
				}
				// A divider is added only between rows: the eight entries get seven dividers,
				// after indices 0 through 6.
				if (index < vipTips.size - 1) HorizontalDivider(color = DividerDefaults.color.copy(0.2f))
			}
		}
	}
}

/**
 * skipPartiallyExpanded opens the sheet straight to full height, and fillMaxHeight(0.4f) caps that
 * height at 40% of the available space.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VipExchangeSheet(modifier: Modifier = Modifier, onDismiss: () -> Unit = {}, vipPageModel: VipPageModel = koinInject(), profileModel: User.ProfileModel = koinInject()) {
	val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
	var vipExchanged by remember { mutableStateOf(false) }

	val navController = localNavController.current

	// The exchange list is requested once, when the sheet enters composition.
	LaunchedEffect(Unit) { vipPageModel.getExchanges() }

	// The index into exchanges is set from two places: a tap on the card column and a tap on its
	// radio button.
	var selectedIdx by remember { mutableIntStateOf(0) }

	// The container is transparent and has no drag handle, so the gradient Column below provides
	// all of the visible background.
	ModalBottomSheet({ onDismiss() }, sheetState = bottomSheetState, containerColor = Color.Transparent, dragHandle = null, modifier = modifier.imePadding().fillMaxHeight(0.4f)) {
		Column(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(listOf(Color.White, Color(0xFFFFECB3)))).padding(vertical = 20.dp, horizontal = 10.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
			Image(painterResource(R.drawable.img_vip_exchange), null, modifier = Modifier.width(150.dp))
			Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
				for ((index, e) in vipPageModel.exchanges.withIndex()) {
					Column(Modifier.weight(1f).clickable { selectedIdx = index }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)){
						Box(Modifier.paint(painterResource(R.drawable.img_vip_exchange_card)).size(116.dp), contentAlignment = Alignment.Center) {
							Text(e.name ?: "", modifier = Modifier.align(Alignment.Center), color = Color(0xFF5A2A01), fontSize = 18.sp, fontWeight = FontWeight.W700)
							Row(modifier = Modifier.offset(y = 35.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
								Icon(painterResource(R.drawable.icon_gold_white), null, modifier = Modifier.size(15.dp), Color.Unspecified)
								Text((e.price?.toMoney()).toString(), fontSize = 16.sp, fontWeight = FontWeight.W700)
							}
						}
						RadioButton(selected = selectedIdx == index, onClick = { selectedIdx = index }, colors = RadioButtonDefaults.colors().copy(selectedColor = Color(0xFF5A2A01), unselectedColor = Color(0xFFCCA770)))
					}
				}
			}
			// The button only sets vipExchanged, and that flag shows the dialog below.
			Box(Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(Color(0xFF975825), Color(0xFF5A2A01))), RoundedCornerShape(50)).clickable { vipExchanged = true }.padding(10.dp), contentAlignment = Alignment.Center) {
				Text("兑换")
			}
		}
	}
	// The dialog is drawn outside the sheet; closing it clears the flag before calling onDismiss,
	// so closing the dialog also closes the sheet.
	if (vipExchanged) VipExchangeDialog(title = "1天", onClose = {
		vipExchanged = false
		onDismiss()
	})
}
