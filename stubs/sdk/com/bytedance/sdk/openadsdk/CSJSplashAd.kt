// Stand-in for the CSJ splash ad (com.bytedance.sdk.openadsdk.CSJSplashAd): a plain view that reports
// its show when it is put on screen and closes itself a moment later.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdManager

class CSJSplashAd(context: Context) {
    interface SplashAdListener {
        fun onSplashAdShow(ad: CSJSplashAd?)
        fun onSplashAdClick(ad: CSJSplashAd?)
        fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int)
    }

    val mediationManager = MediationAdManager()
    private var listener: SplashAdListener? = null

    val splashView: View = TextView(context).apply {
        text = "AD"
        textSize = 48f
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(0x33, 0x33, 0x66))
        setOnClickListener { listener?.onSplashAdClick(this@CSJSplashAd) }
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                listener?.onSplashAdShow(this@CSJSplashAd)
                // Here the close always comes SHOW_MILLIS after each attach, with CLOSE_TIME_OVER,
                // and a detach cancels nothing. The SDK's splash reports its close from a skip or
                // its countdown.
                v.postDelayed({ listener?.onSplashAdClose(this@CSJSplashAd, CLOSE_TIME_OVER) }, SHOW_MILLIS)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    fun setSplashAdListener(listener: SplashAdListener?) {
        this.listener = listener
    }

    companion object {
        const val SHOW_MILLIS = 3000L
        const val CLOSE_TIME_OVER = 3
    }
}
