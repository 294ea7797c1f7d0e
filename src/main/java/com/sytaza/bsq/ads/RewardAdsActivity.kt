/*
 * Shows a rewarded video ad and reports through the activity result whether the viewer earned the
 * reward. onCreate gets the SDK ad manager and creates the ad loader, then init builds an ad slot
 * from a randomly picked reward code and starts loading. When the video is cached, the interaction
 * listener is attached and the ad is shown. Reward arrival, skip, close and load errors each set a
 * result and finish the activity. onDestroy releases the mediation manager of the loaded ad, and
 * showOptions builds a Compose screen whose two buttons set OK or CANCELED and finish.
 */
package com.sytaza.bsq.ads

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.sytaza.bsq.R
import com.sytaza.bsq.api.AppLaunchReportDTO
import com.sytaza.bsq.context.App
import com.sytaza.bsq.ui.theme.AndroidTheme
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RewardAdsActivity : ComponentActivity(), KoinComponent {

    /**
     * Resolved through Koin when the activity is constructed; it supplies the reward codes, builds
     * the ad slot and receives error reports.
     */
    private val CSJAdsModel: App.CSJAdsModel = get()

    /**
     * Set in onCreate before init runs. The load call in init uses a safe call, so it does nothing
     * while this is null.
     */
    private var adNative: TTAdNative? = null

    // 激励广告顺领
    private var interactionListener: TTRewardVideoAd.RewardAdInteractionListener? = null

    private var loadListener: TTAdNative.RewardVideoAdListener? = null

    /**
     * Assigned by both the load and the cached callbacks, then read in onDestroy to release the
     * ad.
     */
    private var videoAd: TTRewardVideoAd? = null

    /**
     * Expects adNative to be created already, which onCreate does before calling this.
     */
    fun init() {
        val it = this
        // 视频播放监听加载

        val codeId = CSJAdsModel.properties.rewardCodes?.random()
        val adSlot =
            CSJAdsModel.create(
                codeId ?: "",
                2, Pair("免费时长", 10)
            )
        // Each callback that ends the flow calls setResult before finish, so the caller receives
        // the result when the activity closes.
        this.interactionListener = object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {}
            override fun onAdVideoBarClick() {
            }
            override fun onAdClose() {
                setResult(RESULT_CANCELED)
                finish()
            }
            override fun onVideoComplete() {}
            // Only reports and shows a toast. The activity stays open until a close, skip or
            // reward callback finishes it.
            override fun onVideoError() {
                Toast.makeText(it, "广告加载失败", Toast.LENGTH_SHORT).show()
                CSJAdsModel.submitError(
                    AppLaunchReportDTO(
                        "视频加载错误", "ads-interaction"
                    )
                )
            }
            @Suppress("DEPRECATION")
            override fun onRewardVerify(
                p0: Boolean,
                p1: Int,
                p2: String?,
                p3: Int,
                p4: String?
            ) {
                Log.i("onRewardVerify", "onRewardVerify")
            }
            override fun onRewardArrived(
                isRewardValid: Boolean,
                rewardType: Int,
                bundle: Bundle?
            ) {
                // A reward the SDK reports as invalid is returned as RESULT_CANCELED, so the
                // caller sees RESULT_OK only for a verified reward.
                setResult(if (isRewardValid) RESULT_OK else RESULT_CANCELED)
                finish()
            }
            override fun onSkippedVideo() {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
        // 视频加载
        val loadListener = object : TTAdNative.RewardVideoAdListener {
            // Reports, toasts and finishes without a reward, so a failed load does not leave an
            // empty screen.
            override fun onError(code: Int, err: String) {
                CSJAdsModel.submitError(AppLaunchReportDTO())
                Log.i("广告[${codeId}]加载失败", "$code:$err")
                Toast.makeText(it, "广告加载失败 $code:$err", Toast.LENGTH_LONG).show()
                setResult(RESULT_CANCELED)
                finish()
            }
            override fun onRewardVideoCached() {
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                videoAd = ad
            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd) {
                videoAd = ad
                // The listener that sets the result and finishes is attached whatever the
                // mediation manager reports.
                videoAd?.setRewardAdInteractionListener(interactionListener)
                // 展示
                videoAd?.showRewardVideoAd(it)
            }
        }
        this.loadListener = loadListener

        // Loading is asynchronous: the outcome arrives on loadListener, which shows the ad or
        // finishes the activity.
        adNative?.loadRewardVideoAd(adSlot, loadListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe-call chain skips the release when no ad was loaded or it has no mediation
        // manager.
        this.videoAd?.mediationManager?.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this
        // The ad loader is created on the SDK manager after the permission request, and init must
        // follow because it loads through adNative.
        TTAdSdk.getAdManager().apply {
            this.requestPermissionIfNecessary(context)
            this@RewardAdsActivity.adNative = this.createAdNative(context)
        }
        this.init()
        enableEdgeToEdge()
    }
    fun showOptions() {
        // 创建一个 ComposeView 并显示 composable
        val composeView = ComposeView(this@RewardAdsActivity)
        composeView.setContent {
            AndroidTheme {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .paint(
                            painterResource(id = R.mipmap.background_home),
                            contentScale = ContentScale.Crop
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The cast to Activity holds because the ComposeView is created with this
                    // activity as its context.
                    val context = LocalContext.current
                    Row {
                        Button({
                            (context as Activity).setResult(RESULT_OK)
                            finish()
                        }) {
                            Text("完成")
                        }
                        Button({
                            (context as Activity).setResult(RESULT_CANCELED)
                            finish()
                        }) {
                            Text("跳过")
                        }

                    }
                }
            }
        }
        // 将 ComposableView 设置为 Activity 的内容视图
        setContentView(composeView)
    }
}
