/*
 * Shows a branded launch screen and, for a user who has a principal but no effective VIP, loads a
 * full-screen splash ad before moving to the main screen. onCreate sets up the ad manager and the
 * Compose screen, then after 500 ms calls either splashInit or goHome. In splashInit, a rendered
 * ad replaces the Compose content. A load failure, a render failure or the ad closing each lead to
 * goHome, which starts MainActivity and finishes this activity. onDestroy drops pending handler
 * work and releases the ad's mediation manager, while InitView runs the ad SDK initializer once if
 * it reports not ready.
 */
package com.sytaza.bsq.ads

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.sytaza.bsq.MainActivity
import com.sytaza.bsq.api.LoginPrincipal
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.sytaza.bsq.ui.theme.AndroidTheme
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytaza.bsq.R
import com.sytaza.bsq.ui.rememberCSJPermission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SplashAdsActivity : ComponentActivity(), KoinComponent {

    /**
     * Public and passed into InitView, so the Compose screen and the ad slot built in splashInit
     * share the same ad model.
     */
    val csjAdsModel: App.CSJAdsModel = get()
    private val userAuthorizationModel: User.AuthorizationModel = get()
    private val userPaymentRightsModel: User.PaymentRightsModel = get()

    /**
     * Set in onCreate before the delayed block is posted, so it is already assigned when
     * splashInit runs.
     */
    private var adNative: TTAdNative? = null
    /**
     * Holds the rendered ad so that onDestroy can release its mediation manager.
     */
    private var splashAd: CSJSplashAd? = null
    /**
     * Bound to the main looper, so the delayed block runs on the UI thread, where setContentView
     * and starting an activity take place.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Registered while the activity is being constructed, before it starts. The result extra is
     * read in the callback but not kept.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        it.data?.getStringExtra("result")
    }

    fun goHome() {
        // An ad callback can still come after the activity is gone, when its launcher is no longer
        // registered.
        if (isDestroyed) return
        val i = Intent(this, MainActivity::class.java)
        launcher.launch(i)
        finish()
    }

    fun splashInit(principal: LoginPrincipal) {

        val splashListener = object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(ad: CSJSplashAd?) {
            }

            override fun onSplashAdClick(ad: CSJSplashAd?) {
            }

            override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                goHome()
            }

        }

        val csjListener = object : TTAdNative.CSJSplashAdListener {
            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                Log.i("CSJSplashAdListener", "success")
            }

            override fun onSplashLoadFail(error: CSJAdError?) {
                Log.i("CSJSplashAdListener", "fail " + error?.msg)
                goHome()
            }

            override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                splashAd = ad
                // The close listener is attached whatever the mediation manager reports, so closing
                // the ad always reaches goHome.
                splashAd?.setSplashAdListener(splashListener)
                if (splashAd != null) {
                    // This swaps out the Compose InitView, so the branded screen stays visible
                    // until an ad has rendered.
                    setContentView(splashAd!!.splashView)
                }
            }

            override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                Log.i("CSJSplashAdListener", "render fail " + error?.msg)
                goHome()
            }
        }

        // Uses only the first configured splash code. A null list gives an empty code through
        // orEmpty.
        val codeId = csjAdsModel.properties.splashCodes?.get(0).orEmpty()
        val splashSlot = csjAdsModel.create(codeId, 1, null);
        // The 3500 ms timeout is in milliseconds. A failed load or render goes home at once; a
        // rendered ad goes home when it closes.
        adNative?.loadSplashAd(splashSlot, csjListener, 3500)

    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending start of the ad or of home is dropped; a recreated activity posts its own.
        handler.removeCallbacksAndMessages(null)
        // Stays null when no ad rendered, so the safe call skips the release.
        splashAd?.mediationManager?.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val adManager = TTAdSdk.getAdManager()
        adManager.requestPermissionIfNecessary(this);
        adNative = adManager.createAdNative(this);

        // Both values are read once, here, so a login or VIP change during the 500 ms delay is not
        // seen.
        val p = userAuthorizationModel.principal.value
        val isVip = userPaymentRightsModel.isEffectVip

        // Only logged-in non-VIP users see the splash ad
        handler.postDelayed({
            if (p != null && !isVip) {
                splashInit(p)
            } else {
                goHome()
            }
        }, 500)

        enableEdgeToEdge()
        // The branded screen is shown at once, while the delayed ad decision is still pending.
        setContent {
            AndroidTheme {
                InitView(
                    csjAdsModel = csjAdsModel,
                )
            }
        }
    }
}


/**
 * 开屏广告界面
 */
@Composable
fun InitView(modifier: Modifier = Modifier, csjAdsModel: App.CSJAdsModel) {
    // Only an explicit false starts initialization, so a null value skips it just like true.
    val (csjInitializer, csjInit) = rememberCSJPermission(csjAdsModel)
    // With a Unit key, the effect runs once when InitView enters composition, not on each
    // recomposition. It runs on the IO dispatcher so initialization stays off the main thread.
    LaunchedEffect(key1 = Unit) {
        withContext(Dispatchers.IO) {
            if (csjInitializer == false) {
                csjInit.invoke()
            }
        }
    }
    // Padding comes before paint, so the background image fills only the padded area and leaves a
    // 20 dp strip at the bottom. The slogan is centred, and the logo and title sit at the bottom.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(bottom = 20.dp)
            .paint(painter = painterResource(id = R.mipmap.background_home), contentScale = ContentScale.Crop),
        contentAlignment = Alignment.Center,
    ) {
        Image(painter = painterResource(id = R.drawable.img_slogan), contentDescription = null)
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.logo_float),
                contentDescription = null, modifier = Modifier.size(50.dp)
            )
            Text(text = "变声工厂", fontSize = 20.sp, fontWeight = FontWeight.W700)
        }
    }
}
