/*
 * Builds the settings screen: a back button, a profile-edit link, agreement pages opened through
 * the Web route, a shortcut to the system's details page for this app, and entries for signing out
 * and deleting the account. The last two entries do no work when tapped; they only set a flag, and
 * each flag shows a confirmation dialog. That dialog's confirm button starts the real work in the
 * page's coroutine scope. Both paths end in the local signOut, which clears four user models and
 * sends the user to Login.
 */
package com.sytaza.bsq.layout.mine

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sytaza.bsq.R
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.sytaza.bsq.safePopBack
import com.sytaza.bsq.ui.AggregationItem
import com.sytaza.bsq.ui.AggregationList
import com.sytaza.bsq.ui.localNavController
import com.sytaza.bsq.ui.safeNavigate
import kotlinx.coroutines.launch
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.UserAuthorizationApi
import org.koin.compose.koinInject

/**
 * Every model and the API client default to Koin injection, so a caller can pass its own instances
 * in place of the injected ones.
 */
@Composable
fun SettingPage(modifier: Modifier = Modifier,
                launchModel: App.LaunchModel = koinInject(),
                userAuthorizationModel: User.AuthorizationModel = koinInject(),
                profileModel: User.ProfileModel = koinInject(),
                paymentRightsModel: User.PaymentRightsModel = koinInject(),
                behaviorModel: User.BehaviorModel = koinInject(),
                client: ApiClient = koinInject()) {
    // The same controller serves the back button and signOut's jump to Login.
    val navController = localNavController.current
    // Coroutines started from the buttons run in this scope, which is cancelled when the page
    // leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current;

    // The flag is true while the sign-out dialog is shown. remember keeps it across recompositions
    // but not across a configuration change.
    val signOutState = remember { mutableStateOf(false) }
    // Signing out forgets the account's state and leaves nothing to go back to.
    suspend fun signOut() {
        // All four models are reset before the navigation call, so Login is reached only after the
        // account state is cleared. popUpTo(0) pops the whole back stack, so Back cannot return to
        // this page.
        userAuthorizationModel.reset()
        profileModel.reset()
        paymentRightsModel.reset()
        behaviorModel.reset()
        navController.safeNavigate("Login") { popUpTo(0) }
    }
    // This flag does the same job for the account-deletion dialog.
    val signDestroyState = remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .imePadding()
            .padding(start = 10.dp, end = 10.dp, top = 0.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 标题
        CenterAlignedTopAppBar(
            title = { Text(text = "设置",) },
            navigationIcon = {
                IconButton(onClick = {scope.launch {
                    navController.safePopBack()
                } }) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back"
                    )
                }
            }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
        // 个人信息
        AggregationList(modifier = Modifier.fillMaxWidth(), items = listOf(
            AggregationItem(image = Icons.Default.AccountCircle, title = "个人信息", href = "Profile?action=edit"),
        ))
        // An item gets a route only when its URL exists. A null agreement or a null URL gives a
        // null href. The title and URL are encoded so that, for example, a URL holding its own
        // "?a=1&b=2" does not split the Web route's query into extra parameters.
        AggregationList(modifier = Modifier.fillMaxWidth(), items = listOf(
            AggregationItem(painter = painterResource(R.drawable.icon_list), title = "用户协议", href = launchModel.agreement?.userUrl   ?.let { "Web?title=${Uri.encode("用户协议")}&file=false&url=${Uri.encode(it)}" }),
            AggregationItem(painter = painterResource(R.drawable.icon_list), title = "隐私政策", href = launchModel.agreement?.privacyUrl ?.let { "Web?title=${Uri.encode("隐私政策")}&file=false&url=${Uri.encode(it)}" }),
            AggregationItem(painter = painterResource(R.drawable.icon_list), title = "儿童隐私保护声明", href = launchModel.agreement?.childUrl   ?.let { "Web?title=${Uri.encode("儿童隐私保护声明")}&file=false&url=${Uri.encode(it)}" }),
            AggregationItem(painter = painterResource(R.drawable.icon_list), title = "个人信息收集清单", href = launchModel.agreement?.collectUrl ?.let { "Web?title=${Uri.encode("个人信息收集清单")}&file=false&url=${Uri.encode(it)}" }),
            AggregationItem(painter = painterResource(R.drawable.icon_list), title = "第三方共享信息清单", href = launchModel.agreement?.sdkUrl     ?.let { "Web?title=${Uri.encode("第三方信息共享清单")}&file=false&url=${Uri.encode(it)}" }),
            AggregationItem(image = Icons.Outlined.Build, title = "隐私设置", suffix = "", clickable = {nc, id ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${context.packageName}"))
                // 以新任务栈打开本应用的系统详情设置页
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            })
        ))
        // remember with no keys keeps one lambda for the page's lifetime. It can do so because
        // signOutState is itself remembered. Both arguments are ignored, and the lambda only
        // raises the flag.
        val signOut : suspend (NavController, String?) -> Unit = remember {
            { _,_ ->
            signOutState.value = true
            }
        }
        // This works like the sign-out lambda and raises the deletion flag for the dialog below.
        val signDestroy : suspend (NavController, String?) -> Unit = remember {
            { _,_ ->
                signDestroyState.value = true
            }
        }
        // 功能操作
        AggregationList(modifier = Modifier.fillMaxWidth(), items = listOf(
            AggregationItem(image = Icons.AutoMirrored.Outlined.ExitToApp, title = "退出登陆", href = "Login", clickable = signOut),
            AggregationItem(image = Icons.Rounded.Delete, title = "注销用户", clickable = signDestroy),
        ))
        // Dismissing or cancelling clears the flag. Confirming launches signOut and leaves the
        // flag as it is.
        if (signOutState.value) {
            AlertDialog(
                onDismissRequest = { signOutState.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        scope.launch {
                            // A call with no arguments can only match the local suspend function.
                            // The lambda of the same name needs two arguments.
                            signOut()
                        }
                    }) {
                        Text(text = "确定")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { signOutState.value = false }) {
                        Text(text = "取消")
                    }
                },
                title = { Text(text = "提示") },
                text = { Text(text = "退出登陆后需要从新填写信息，你确定要退出登陆吗？") },
                containerColor = Color.White
            )
        }
        // The deletion dialog is drawn only while its flag is true. Cancel or dismiss hides it
        // again.
        if (signDestroyState.value) {
            AlertDialog(
                onDismissRequest = { signDestroyState.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        // The account is deleted on the server, then signed out here.
                        scope.launch {
                            // signOut runs only when the call succeeds and data is exactly true. A
                            // failed Result, a null data or false leaves the user signed in and
                            // keeps the dialog open.
                            if (UserAuthorizationApi(client).destroy().getOrNull()?.data == true) signOut()
                        }
                    }) {
                        Text(text = "确定")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { signDestroyState.value = false }) {
                        Text(text = "取消")
                    }
                },
                title = { Text(text = "提示") },
                text = {
                    Text("注销用户后，用户将无法再登录，不会获取您的任何信息，包括用户下的教育卡包将会同时删除，注销之前请确认是否可以删除这些卡。")
                },
                containerColor = Color.White
            )
        }
    }

}
