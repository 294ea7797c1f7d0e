/*
 * Builds the app's navigation layer: a back-out helper, the route table, and the bottom tab bar.
 * MainHost exposes the NavHostController through LocalNavController and turns off overscroll
 * effects. It maps each route string to a page, then overlays a dialog and sheets whose visibility
 * follows App.AlertModel state flows. MainBottom reads the current route from the same
 * controller's back stack. It shows the bar only when that route string names a MainDestination
 * constant, so both composables need the same NavHostController to stay in step.
 */
package com.sytaza.bsq

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.sytaza.bsq.context.App
import com.sytaza.bsq.layout.home.HomePage
import com.sytaza.bsq.layout.login.LoginPage
import com.sytaza.bsq.layout.mine.MinePage
import com.sytaza.bsq.layout.payment.PurchasePage
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.TimbreUnlockDialog
import com.sytaza.bsq.ui.sheet.ConsoleDurationSheet
import com.sytaza.bsq.ui.sheet.TimbreSheet
import org.koin.compose.koinInject

/**
 * popBackStack returns false when there is nothing left to pop. Only then does this navigate to
 * defaultRoute, so a back action always lands on some screen.
 */
fun NavController.safePopBack(defaultRoute: String = "Home") {
    if (!popBackStack()) {
        navigate(defaultRoute) {
            // 清理当前的 backStack
            popUpTo(graph.startDestinationId) { inclusive = false }
            launchSingleTop = true
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MainHost(
    modifier: Modifier = Modifier,
    model: App.AlertModel = koinInject(),
    navController: NavHostController,
    startDestination: String
) {
    // Providing null for the overscroll configuration removes the overscroll effect for every page
    // and sheet inside this block.
    CompositionLocalProvider(
        LocalNavController provides navController,
        LocalOverscrollConfiguration provides null,
    ) {
        NavHost(
            navController,
            startDestination
        ) {
            composable(MainDestination.Home.route) { HomePage(modifier) }

            // 充值页面
            composable(
                route = "Purchase/{productType}/{productId}",
                arguments = listOf(
                    navArgument("productType") { type = NavType.StringType },
                    navArgument("productId") { type = NavType.StringType }
                )
            ) { backStackEntry ->
                val productType = backStackEntry.arguments?.getString("productType") ?: ""
                // Missing path arguments become empty strings, so PurchasePage always gets
                // non-null productType and productId values.
                val productId = backStackEntry.arguments?.getString("productId") ?: ""
                PurchasePage(modifier, productType, productId)
            }

            composable(MainDestination.Mine.route) { MinePage(modifier) }

            composable("Help", content = MainNavComposables.helpPage)
            composable(
                route = "HelpContent/{id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType }
                ),
                content = MainNavComposables.helpContentPage
            )
            composable("Exchange", content = MainNavComposables.exchangePage)
            composable("ExchangeHistory", content = MainNavComposables.exchangeHistoryPage)
            composable("VipPayment", content = MainNavComposables.vipPaymentPage)
            composable("MyUnlockedTimbre", content = MainNavComposables.unlockedTimbrePage)
            composable("MyFavoriteTimbre", content = MainNavComposables.favoriteTimbrePage)
            composable("Setting", content = MainNavComposables.settingPage)
            composable("About", content = MainNavComposables.aboutPage)
            composable("Feedback", content = MainNavComposables.feedbackPage)
            composable("Invite", content = MainNavComposables.invitePage)
            composable("Login") { LoginPage(modifier) }
            // action is a query parameter, so a caller navigates with something like
            // Profile?action=edit and the profile page reads it from its back stack entry
            // arguments.
            composable(
                route = "Profile?action={action}",
                arguments = listOf(
                    navArgument("action") { type = NavType.StringType }
                ),
                content = MainNavComposables.profilePage
            )
            // url and title travel as query parameters, so a url containing characters such as &
            // or = has to be encoded before it is put into the route string.
            composable(
                route = "Web?url={url}&title={title}",
                arguments = listOf(
                    navArgument("url") { type = NavType.StringType },
                    navArgument("title") { type = NavType.StringType }
                ),
                content = MainNavComposables.webPage
            )
            composable(
                route = "WebFile?url={url}&title={title}",
                arguments = listOf(
                    navArgument("url") { type = NavType.StringType },
                    navArgument("title") { type = NavType.StringType }
                ),
                content = MainNavComposables.webFilePage
            )
        }

        // The unlock dialog is composed only while dialogValue holds a target. Unlocking clears it
        // with null, and the open callback passes the same target on to toggleTimbreSheet so the
        // timbre sheet appears.
        model.dialogValue.collectAsState().value?.also {
            TimbreUnlockDialog(target = it,
                onUnlock = { model.toggleDialog(null) },
                onOpen = { mode, target ->
                    model.toggleTimbreSheet(target)
                })
        }
        // The timbre sheet stays visible while timbreSheetValue is non-null; closing it writes
        // null back to the model, which removes it on the next recomposition.
        model.timbreSheetValue.collectAsState().value?.also {
            TimbreSheet(
                target = it,
                onClose = { model.toggleTimbreSheet(null) }
            )
        }
        // The sheet stays while the flag is true. Its cancel callback calls
        // toggleFreeDurationSheet.
        val rememberShowFreeDurationSheet = model.freeDurationSheetValue.collectAsState()
        if (rememberShowFreeDurationSheet.value) {
            ConsoleDurationSheet(
                modifier = Modifier.wrapContentSize(),
                onCancel = { model.toggleFreeDurationSheet() }
            )
        }
    }
}

@Composable
fun MainBottom(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    startDestination: MainDestination
) {
    // Holds the selected tab, seeded from startDestination. Both a tap and the route effect below
    // update it, so the highlight can change before navigation finishes.
    val remember = remember { mutableStateOf(startDestination) }
    val rememberDisplay = remember { mutableStateOf(true) }
    // Reading the back stack as state recomposes this composable on every navigation, giving the
    // new route to the effect below.
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    // Keyed on the route, so it reruns on each change; a null route (no entry yet) leaves both the
    // selection and the visibility as they were.
    LaunchedEffect(route) {
        if (route != null) {
            try {
                // destination.route is the registered pattern, not the filled-in path. For example
                // "Purchase/{productType}/{productId}" or "Login" is not an enum name, so valueOf
                // throws and the catch hides the bar.
                remember.value = MainDestination.valueOf(route)
                rememberDisplay.value = true
            } catch (error: Exception) {
                Log.i("route error", "${error}")
                rememberDisplay.value = false
            }
        }
    }
    // When hidden, an empty Box takes the bar's place, so the caller's layout still receives a
    // child.
    if (rememberDisplay.value) {
        NavigationBar(
            modifier = modifier,
            containerColor = Color.Transparent,
            contentColor = Color.Transparent
        ) {
            // One item is created per MainDestination constant, in declaration order.
            for (it in MainDestination.entries) {
                // Each tap calls navigate with the item's route and marks it selected at once. The
                // icon switches between checkIcon and defaultIcon. The selected label uses
                // Color.Unspecified, so it takes the item's selectedTextColor of white, while
                // unselected labels are light gray at 0.3 alpha instead of the Gray set in colors.
                NavigationBarItem(
                    selected = it == remember.value,
                    onClick = {
                        navController.navigate(it.route)
                        remember.value = it
                    },
                    icon = {
                        val selected = it == remember.value
                        Icon(
                            painter = painterResource(if (selected) it.checkIcon else it.defaultIcon),
                            contentDescription = it.label,
                            modifier = Modifier.size(25.dp),
                            tint = Color.Unspecified
                        )
                    },
                    label = {
                        Text(
                            it.label,
                            color = if (it == remember.value) Color.Unspecified else Color.LightGray.copy(
                                alpha = 0.3f
                            )
                        )
                    },
                    colors = NavigationBarItemDefaults.colors(
                        selectedTextColor = Color.White,
                        indicatorColor = Color.Transparent,
                        unselectedTextColor = Color.Gray
                    )
                )
            }
        }
    } else Box {}
}
