/*
 * Composable helpers each return a pair of a current status and an action that requests or obtains
 * it. They cover a runtime permission, the overlay drawing permission, the OAID and Android ID
 * device identifiers, and ad SDK startup. Permission status lives in remembered local state that
 * activity-result launchers update. Identifiers and SDK readiness live in flows on Koin-injected
 * models, collected as Compose state so callers recompose when they change.
 */
package com.sytaza.bsq.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.sytaza.bsq.context.App
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Returns whether the permission is granted and a lambda that opens the system request dialog for
 * it.
 */
@Composable
fun rememberPermission(
    permission: String,
    alert: String? = null,
    model: App.AlertModel = koinInject()
): Pair<Boolean, () -> Unit> {
    val context = LocalContext.current
    // The check runs only on first composition. After that the flag changes only through the
    // launcher result.
    val state = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    val launch = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { g -> state.value = g }
    )
    // While the permission is missing and an alert text is given, one indefinite snackbar is
    // requested, once, not on every composition pass.
    if (!state.value && alert != null) {
        LaunchedEffect(alert) { model.showSnackbar(alert, duration = SnackbarDuration.Indefinite) }
    }
    return state.value to { launch.launch(permission) }
}

/**
 * Returns whether this app may draw overlays and a lambda that opens its overlay settings page.
 * The callback fires only after returning from that page with the permission granted, not when it
 * was already granted at first composition.
 */
@Composable
fun rememberFloatPermission(callback: () -> Unit): Pair<Boolean, () -> Unit> {
    val context = LocalContext.current
    val state = remember { mutableStateOf(Settings.canDrawOverlays(context)) }
    val launch = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = {
            state.value = Settings.canDrawOverlays(context)
            if (state.value) {
                callback()
            }
        }
    )
    val function = remember<() -> Unit> {
        {
            launch.launch(
                Intent(
                    android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${context.packageName}")
                )
            )
        }
    }
    return state.value to function
}

/**
 * Returns the stored OAID, null or empty until obtained, and a lambda that runs the identifier SDK
 * to fetch it into the launch model.
 */
@Composable
fun rememberOAIDPermission(model: App.LaunchModel = koinInject()): Pair<String?, () -> Unit> {
    val context = LocalContext.current
    val state = model.oaid.collectAsState()
    val function = remember<() -> Unit> {
        {
            // An empty string counts as missing, the same as null, so the SDK runs again.
            if (state.value.isNullOrEmpty()) {
                // The certificate is read from assets and the native library is loaded before any
                // MdidSdkHelper call.
                val cert = context.assets.open("msa.pem").bufferedReader().use { it.readText() }
                System.loadLibrary("msaoaidsec")
                MdidSdkHelper.InitCert(context, cert)
                MdidSdkHelper.InitSdk(
                    context,
                    true,
                    object : IIdentifierListener {
                        // A null supplier or null OAID leaves the model unchanged, so the state
                        // stays empty and a later call tries again.
                        override fun onSupport(supplier: IdSupplier?) {
                            if (supplier != null) {
                                supplier.oaid?.let { model.updateOAID(it) }
                            }
                        }
                    })
            }
        }
    }
    return state.value to function
}

@Composable
fun rememberAndroidIdPermission(model: App.LaunchModel = koinInject()): Pair<String?, () -> Unit> {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = model.androidId.collectAsState()
    val function = remember<() -> Unit> {
        {
            // The lookup is skipped once a non-empty ID is stored.
            if (state.value.isNullOrEmpty()) {
                val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                // Runs in the composition's coroutine scope, so the update is cancelled if this
                // composable leaves composition first.
                scope.launch {
                    model.updateAndroidId(androidId)
                }
            }
        }
    }
    return state.value to function
}

/**
 * Returns whether the ad SDK has started and a lambda that initializes and starts it, feeding it
 * the identifiers held in the launch model.
 */
@Composable
fun rememberCSJPermission(
    csj: App.CSJAdsModel = koinInject(),
    launch: App.LaunchModel = koinInject()
): Pair<Boolean, () -> Unit> {
    val context = LocalContext.current
    val state = csj.isInitialized.collectAsState()
    val androidId = launch.androidId.collectAsState()
    val oaid = launch.oaid.collectAsState()
    val function = remember<() -> Unit> {
        {
            // The flag becomes true only in the success callback. A failure leaves it false, so a
            // later call runs init again.
            if (!state.value) {
                TTAdSdk.init(
                    context,
                    TTAdConfig.Builder()
                        .appId(csj.properties.appId)
                        .appName("变声工厂")
                        .setMediationConfig(
                            MediationConfig.Builder()
                                .setOpensdkVer("7.3.0.7")
                                .setOpenAdnTest(false)
                                .build()
                        )
                        .useMediation(true)
                        .customController(object : TTCustomController() {
                            // These are read whenever the SDK asks, so they return the latest
                            // collected values, or null if not yet obtained.
                            override fun getDevOaid(): String? = oaid.value

                            override fun getAndroidId(): String? = androidId.value
                            override fun getDevImei(): String? = null    //阻止sdk获取imei
                        })
                        .debug(false)
                        .supportMultiProcess(false)
                        .build()
                )
                // Start is called after init with the config above, and its callbacks alone set
                // the readiness flag.
                TTAdSdk.start(object : TTAdSdk.Callback {
                    override fun success() {
                        Log.i("Launch_TTAdSdk", "init success")
                        csj.isInitialized.update { true }
                    }

                    override fun fail(code: Int, message: String?) {
                        Log.e("Launch_TTAdSdk", "init $code $message")
                        csj.isInitialized.update { false }
                    }
                })
            }
        }
    }
    return state.value to function
}
