/*
 * Builds the phone-and-code login screen with Compose and sends the user on once a login token
 * arrives. LoginPage holds the phone, code and agreement state and passes phone and code down to
 * CaptchaField, which sends the verification code and shows its countdown. Every login action, by
 * phone or by either icon, first checks the agreement checkbox and reopens PrivacyDialog if it is
 * not ticked. Agreeing in that dialog starts the permission and activation steps in initLoginPage.
 * The result comes back through loginModel.loginToken, which drives navigation and the event
 * report.
 */
package com.sytaza.bsq.layout.login

import android.app.Activity
import android.net.Uri
import android.os.CountDownTimer
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.sytaza.bsq.R
import com.sytaza.bsq.api.LoginClient
import com.sytaza.bsq.context.App
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.isValidMobile
import com.sytaza.bsq.ui.rememberAndroidIdPermission
import com.sytaza.bsq.ui.rememberOAIDPermission
import com.sytaza.bsq.ui.safeNavigate
import org.koin.compose.koinInject
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

// LoginPage: 负责处理用户登录功能（手机验证码登录）
// 主要功能：
// 1. 显示登录页面UI
// 2. 处理用户输入（手机号/验证码）
// 3. 协议同意处理
// 4. 调用登录接口
// 5. 平台第三方登录集成
// 6. 登录状态监听和页面跳转
// 7. ROI事件上报
// 8. 权限申请流程（OAID、Android ID）

@Composable
fun LoginPage(modifier: Modifier = Modifier, loginModel: LoginModel = koinInject(), launchModel: App.LaunchModel = koinInject(), roiModel: App.ROIModel = koinInject()) {

	val context = LocalContext.current

	// Holds the raw text of the two fields; LoginPage owns both, and CaptchaField only reports new
	// code values through onChange.
	var phone by remember { mutableStateOf("") }
	var code by remember { mutableStateOf("") }

	// True only while the agreement checkbox is ticked; the login button and both icon buttons do
	// nothing else until it is set.
	var primitive by remember { mutableStateOf(false) }
	// Starts true, so PrivacyDialog shows each time this page first enters composition, before the
	// user can do anything.
	var primitiveDialog by remember { mutableStateOf(true) }

	// Only the second part of each permission pair is kept; both are handed to initLoginPage after
	// the user agrees, so no permission is requested before consent.
	val (_, oaidInit) = rememberOAIDPermission()
	val (_, androidIdInit) = rememberAndroidIdPermission()

	val scope = rememberCoroutineScope()
	val nav = LocalNavController.current

	val textFieldColors = OutlinedTextFieldDefaults.colors().copy(focusedTextColor = Color(0xFFFFFFFF), unfocusedTextColor = Color(0x40FFFFFF), focusedIndicatorColor = Color.White, focusedPlaceholderColor = Color(0xFFFFFFFF), unfocusedPlaceholderColor = Color(0x40FFFFFF))

	// Reading the flow with collectAsState recomposes the page on each new token, and that change
	// restarts the LaunchedEffect below.
	val loginToken = loginModel.loginToken.collectAsState().value

	// 处理登录成功后的页面跳转
	LaunchedEffect(loginToken) {
		// A principal action of "register" marks a new account, which goes to profile setup and
		// reports registerEvent; any other action goes to Home and reports loginEvent. popUpTo(0)
		// clears the back stack, so Back cannot return to this page. The token is reset once it
		// has been handled, and a null token does nothing here.
		if (loginToken != null) {
			if (loginToken.principal.action != "register") {
				nav.navigate("Home"){ popUpTo(0) }
				roiModel.call(App.loginEvent, loginToken.principal.id)
			} else {
				nav.navigate("Profile?action=init"){ popUpTo(0) }
				roiModel.call(App.registerEvent, loginToken.principal.id)
			}
			loginModel.resetLoginToken()
		}
	}

	// The Spacers with weight 1 above and below split the leftover height, which keeps the logo
	// and form centred vertically, while spacedBy adds a fixed 20dp between children.
	Column(modifier = modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
		Spacer(modifier = Modifier.weight(1f))
		Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
			Image(painter = painterResource(R.drawable.logo_round), contentDescription = null, modifier = Modifier.size(60.dp))
			Text(text = "变声工厂", fontSize = 24.sp, fontWeight = FontWeight.Bold)
		}
		Column(modifier = Modifier.background(color = Color(0xFF0066FF).copy(alpha = 0.1f), shape = RoundedCornerShape(40f)).padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
			Column(modifier = Modifier.align(Alignment.Start), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
				Text(text = "手机验证码登录", color = Color(0xFFFFFFFF), fontSize = 20.sp, fontWeight = FontWeight.Bold)
				Text(text = "首次登录将自动注册新账号", fontSize = 16.sp, color = Color.White.copy(alpha = 0.4f))
			}
			// The length check uses the trimmed text but stores the raw text. An 11-digit number
			// is accepted, and a 12th digit is dropped because its trimmed length of 12 fails the
			// check.
			OutlinedTextField(value = phone, onValueChange = {
				if (it.trim().length < 12) {
					phone = it
				}
			}, modifier = Modifier.fillMaxWidth(), placeholder = { Text(text = "请输入手机号") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(20.dp), colors = textFieldColors)
			CaptchaField(phone = phone, code = code, onChange = {
				code = it
			})
			Box(modifier = Modifier.fillMaxWidth().height(40.dp).clip(shape = RoundedCornerShape(50)).background(brush = Brush.linearGradient(listOf(Color(0xFF7700FF), Color(0xFF0022FF)))).clickable {
				// Without agreement the tap toggles the dialog instead of logging in. If the
				// dialog was closed with onClose, one tap opens it again.
				if (!primitive) {
					primitiveDialog = !primitiveDialog
					return@clickable
				}
				// Phone format is checked before the code, so with both wrong only the phone
				// message shows. The code check only rejects blank input, and the length limit
				// lives in CaptchaField.
				if (!phone.isValidMobile()) {
					Toast.makeText(context, "手机号格式错误", Toast.LENGTH_SHORT).show()
				} else if (code.isBlank()) {
					Toast.makeText(context, "验证码格式错误", Toast.LENGTH_SHORT).show()
				} else {
					loginModel.withPhone(phone, code)
				}
			}, contentAlignment = Alignment.Center) { Text(text = "登陆", color = Color(0xFFFFFFFF), fontSize = 20.sp) }
		}
		Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
			// The four weighted Spacers share the free width equally, which centres the label
			// between two fixed 126dp dividers whose gradients fade outward.
			Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
				Spacer(modifier = Modifier.weight(1f))
				HorizontalDivider(modifier = Modifier.width(126.dp), brush = Brush.linearGradient(listOf(Color(0x00D8D8D8), Color(0x60D8D8D8))))
				Spacer(modifier = Modifier.weight(1f))
				Text(text = "其他登录方式", color = Color(0x40FFFFFF), fontSize = 16.sp)
				Spacer(modifier = Modifier.weight(1f))
				HorizontalDivider(modifier = Modifier.width(126.dp), brush = Brush.linearGradient(listOf(Color(0x60D8D8D8), Color(0x00D8D8D8))))
				Spacer(modifier = Modifier.weight(1f))
			}
			Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
				Spacer(modifier = Modifier.weight(1f))
				Image(painter = painterResource(R.drawable.icon_wechat), contentDescription = null, modifier = Modifier.size(30.dp).clickable {
					if (!primitive) {
						primitiveDialog = !primitiveDialog
						return@clickable
					}
					loginModel.startLaunchWxapp()
				})
				Spacer(modifier = Modifier.weight(1f))
				Image(painter = painterResource(R.drawable.icon_qq), contentDescription = null, modifier = Modifier.size(30.dp).clickable {
					if (!primitive) {
						primitiveDialog = !primitiveDialog
						return@clickable
					}
					loginModel.startLaunchQQ(context as Activity)
				})
				Spacer(modifier = Modifier.weight(1f))
			}
		}
		Spacer(modifier = Modifier.weight(1f))
		Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.CenterHorizontally) {
			Row(horizontalArrangement = Arrangement.spacedBy(10.dp, alignment = Alignment.Start), verticalAlignment = Alignment.CenterVertically) {
				// Tapping the icon flips the agreement flag directly, so ticking here unlocks
				// login without opening PrivacyDialog.
				Icon(painter = painterResource(id = if (primitive) R.drawable.icon_checked else R.drawable.icon_unchecked), contentDescription = null, modifier = Modifier.size(16.dp).clickable {
					primitive = !primitive
				}, tint = Color.Unspecified)
				Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
					val text = buildAnnotatedString {
						append("登录即表示同意")
						// Each link reads launchModel.agreement when tapped; if the agreement or
						// its URL is null, ?.let skips navigation and the tap does nothing. Title
						// and URL are Uri.encode'd so that characters such as & or ? inside them
						// cannot split the route's query string.
						withLink(LinkAnnotation.Clickable(tag = "user_agreement", styles = TextLinkStyles(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.None)), linkInteractionListener = {
							launchModel.agreement?.userUrl?.let {
								nav.safeNavigate("Web?title=${Uri.encode("用户协议")}&file=false&url=${Uri.encode(it)}")
							}
						})) {
							append("《用户协议》")
						}
						append("和")
						withLink(LinkAnnotation.Clickable(tag = "user_agreement", styles = TextLinkStyles(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.None)), linkInteractionListener = {
							launchModel.agreement?.privacyUrl?.let {
								nav.safeNavigate("Web?title=${Uri.encode("隐私政策")}&file=false&url=${Uri.encode(it)}")
							}
						})) {
							append("《隐私政策》")
						}
						append(" ")
						withLink(LinkAnnotation.Clickable(tag = "user_agreement", styles = TextLinkStyles(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.None)), linkInteractionListener = {
							launchModel.agreement?.childUrl?.let {
								nav.safeNavigate("Web?title=${Uri.encode("儿童隐私保护声明")}&file=false&url=${Uri.encode(it)}")
							}
						})) {
							append("《儿童隐私保护声明》")
						}
						append(" ")
						withLink(LinkAnnotation.Clickable(tag = "user_agreement", styles = TextLinkStyles(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.None)), linkInteractionListener = {
							launchModel.agreement?.collectUrl?.let {
								nav.safeNavigate("Web?title=${Uri.encode("个人信息收集清单")}&file=false&url=${Uri.encode(it)}")
							}
						})) {
							append("《个人信息收集清单》")
						}
						append(" ")
						withLink(LinkAnnotation.Clickable(tag = "user_agreement", styles = TextLinkStyles(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.None)), linkInteractionListener = {
							launchModel.agreement?.sdkUrl?.let {
								nav.safeNavigate("Web?title=${Uri.encode("第三方共享清单")}&file=false&url=${Uri.encode(it)}")
							}
						})) {
							append("《第三方共享清单》")
						}
					}
					Text(text = text, fontSize = 14.sp)
				}
			}
		}
	}

	// 显示隐私政策对话框
	if (primitiveDialog) {
		// Agreeing hides the dialog first and then runs initLoginPage in the page's coroutine
		// scope. That work is cancelled if the page leaves composition. Refusing finishes the
		// activity and then ends the process with exitProcess(0). onClose only hides the dialog
		// and leaves the agreement unticked.
		PrivacyDialog(modifier = Modifier.wrapContentSize(), onAgreed = {
			primitiveDialog = false
			scope.launch {
				// 请求必要权限, then the activation report, once per install. OAID is requested
				// before Android ID, in one coroutine, and both only after the user agrees.
				initLoginPage(oaidInit, androidIdInit, context, roiModel)
			}
		}, onRefuse = {
			(context as Activity).finishActivity(0)
			exitProcess(0)
		}, onClose = {
			primitiveDialog = false
		})
	}

	// 显示登录加载状态
	if (loginModel.isLoading.collectAsState().value) {
		// The empty onDismissRequest means Back or an outside tap cannot close the spinner, so
		// input is blocked for as long as isLoading is true.
		Dialog(onDismissRequest = {}) { CircularProgressIndicator() }
	}
}

// 登录表单：验证码输入框
@Composable
private fun CaptchaField(modifier: Modifier = Modifier, client: LoginClient = koinInject(), phone: String, code: String, onChange: (String) -> Unit) {

	// Sends the verification code and shows the resend countdown in the field's trailing label.
	// The countdown value lives in time, and retry counts successful sends; each increment
	// restarts the timer effect.
	val context = LocalContext.current

	// Both are remembered here, so the count and the countdown survive recomposition but reset
	// when this field leaves composition.
	val retry = remember { mutableIntStateOf(0) }
	val time = remember { mutableLongStateOf(0L) }

	// 每次成功获取验证码后启动倒计时
	DisposableEffect(retry.intValue) {
		val timer = CaptchaTimer(time)
		if (retry.intValue > 0) {
			timer.start()
		}
		CaptchaTimerDisposable(timer)
	}

	val scope = rememberCoroutineScope()

	val textFieldColors = OutlinedTextFieldDefaults.colors().copy(focusedTextColor = Color(0xFFFFFFFF), unfocusedTextColor = Color(0x40FFFFFF), focusedIndicatorColor = Color.White, focusedPlaceholderColor = Color(0xFFFFFFFF), unfocusedPlaceholderColor = Color(0x40FFFFFF))

	// The code field accepts at most 6 characters, so a seventh keystroke is ignored and onChange
	// is not called. In the trailing label, time == 0 shows the fetch text and any other value
	// shows it as seconds. The label turns blue only for a valid mobile number, but it is
	// clickable for any non-empty phone while no countdown is running.
	OutlinedTextField(value = code, onValueChange = {
		if (it.length <= 6) {
			onChange(it)
		}
	}, modifier = modifier.fillMaxWidth(), placeholder = { Text(text = "请输入验证码") }, trailingIcon = {
		val text = if (time.longValue == 0L) "获取验证码" else "${time.longValue}s后重新获取"
		val color = if (phone.isValidMobile()) Color(0xFF0066FF) else Color(0x40FFFFFF)
		val enabled = phone.length > 0 && time.longValue == 0L
		Text(text = text, modifier = Modifier.padding(10.dp).clickable(enabled = enabled) {
			if (time.longValue != 0L) return@clickable
			// The send runs in a coroutine tied to this field. A thrown exception shows its
			// message as a Toast and leaves retry unchanged.
			scope.launch {
				try {
					// Only increments after the code is sent. On a failure or an exception no countdown
					// starts, and the user can retry at once.
					sendCaptchaCode(client, phone, context, retry)
				} catch (e: Exception) {
					Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
				}
			}
		}, color = color, fontSize = 14.sp)
	}, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(20.dp), colors = textFieldColors)
}

// 水平分割线
@Composable
private fun HorizontalDivider(modifier: Modifier = Modifier, thickness: Dp = DividerDefaults.Thickness, brush: Brush = Brush.linearGradient(listOf(Color(0x00D8D8D8), Color(0x60D8D8D8)))) {
	// The line is drawn at y = thickness/2 with a stroke as wide as the thickness, so it fills the
	// canvas height. For example, a 3px thickness gives a line at y = 1.5 that covers 0 to 3. A
	// width passed in the caller's modifier comes before fillMaxWidth and so takes precedence, as
	// with the 126dp dividers above.
	Canvas(modifier = modifier.fillMaxWidth().height(thickness)) {
		drawLine(brush = brush, start = Offset(x = 0f, y = thickness.toPx() / 2), end = Offset(x = size.width, y = thickness.toPx() / 2), strokeWidth = thickness.toPx())
	}
}

// 隐私政策对话框
@Composable
private fun PrivacyDialog(modifier: Modifier = Modifier, model: App.LaunchModel = koinInject(), onAgreed: () -> Unit, onRefuse: () -> Unit, onClose: () -> Unit) {

	val nav = LocalNavController.current

	// Reads the agreement once per composition. The two links build their routes from this value
	// and encode the URLs even when they are null.
	val agreement = model.agreement
	val content = buildAnnotatedString {
		append("        请您务必审慎阅读、充分理解 “服务协议和隐私政策” 各条款，包括但不限于：为了更好的向您提供服务，我们需要收集您的设备标识、操作日志等信息用于分析、优化应用性能。")
		append("\n")
		append("        您可提前阅读查看")
		// Each link calls onClose before navigating, so the dialog is gone when the web page
		// opens. The agreement stays unticked, so the next login tap opens the dialog again.
		withLink(LinkAnnotation.Clickable(tag = "user_agreement", styles = TextLinkStyles(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.None)), linkInteractionListener = {
			onClose()
			nav.safeNavigate("Web?title=${Uri.encode("用户协议")}&file=false&url=${Uri.encode(agreement?.userUrl)}")
		})) {
			append("《用户协议》")
		}
		append("和")
		withLink(LinkAnnotation.Clickable(tag = "user_agreement", styles = TextLinkStyles(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.None)), linkInteractionListener = {
			onClose()
			nav.safeNavigate("Web?title=${Uri.encode("隐私政策")}&file=false&url=${Uri.encode(agreement?.privacyUrl)}")
		})) {
			append("《隐私政策》")
		}
		append("了解详细信息。如果您同意，请点击下面按钮开始接受我们的服务。")
	}
	// The empty onDismissRequest keeps the dialog open on Back or an outside tap; only the two
	// buttons or a link can close it.
	Dialog(onDismissRequest = {}) {
		Column(modifier = modifier.background(Color.White, shape = RoundedCornerShape(10.dp)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
			Text(text = "服务协议和隐私政策", color = Color(0xFF333333), fontSize = 20.sp, fontWeight = FontWeight.Bold)
			Text(text = content, color = Color(0xFF333333), fontSize = 16.sp, fontWeight = FontWeight.Normal)
			Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
				// The weights 0.3 and 0.7 split the row's width after the 10dp gap, making the
				// agree button a little more than twice as wide as refuse.
				Box(modifier = Modifier.background(Color(0xFFD6D6D6), shape = RoundedCornerShape(50)).weight(0.3f).height(40.dp).clickable {
					onRefuse()
				}, contentAlignment = Alignment.Center) { Text(text = "不同意") }
				Box(modifier = Modifier.background(brush = Brush.linearGradient(listOf(Color(0xFF7700FF), Color(0xFF0022FF))), shape = RoundedCornerShape(50)).weight(0.7f).height(40.dp).clickable {
					onAgreed()
				}, contentAlignment = Alignment.Center) { Text(text = "同意") }
			}
		}
	}
}
