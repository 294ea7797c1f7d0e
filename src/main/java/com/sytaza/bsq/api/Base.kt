/*
 * Adds a fixed set of client and device headers to an OkHttp request builder, and turns a download
 * progress into a whole percentage.
 */
package com.sytaza.bsq.api

import android.os.Build
import android.util.Base64

import com.sytaza.bsq.context.App

import okhttp3.Request

fun addGlobalHeader(builder: Request.Builder, appLaunchModel: App.LaunchModel) = builder.run {
    val oaid = appLaunchModel.oaid.value?:""
    val androidId = appLaunchModel.androidId.value?:""
    addHeader("x-client-type","release")
    addHeader("x-client-version", "1.1")
    addHeader("x-client-channel", "normal")
    addHeader("x-client-tag", "")
    addHeader("x-tenant-id", "bsq")
    addHeader("x-app-id", "app")
    // A missing oaid or androidId becomes an empty string in the JSON text, and NO_WRAP keeps the
    // Base64 value free of line breaks, which OkHttp header values cannot contain.
    addHeader("x-device-id",
        Base64.encodeToString("""{"oaid":"${oaid}","androidId":"$androidId"}""".trimIndent().toByteArray(),Base64.NO_WRAP))
    addHeader("x-device-platform", "android")
    addHeader("x-device-model", Build.MODEL)
    addHeader("x-device-os", Build.DISPLAY)
    addHeader("x-device-tag", Base64.encodeToString(Build.FINGERPRINT.toByteArray(),Base64.NO_WRAP))
    addHeader("x-device-version", Build.VERSION.SDK_INT.toString())
}
fun DownloadProgress.percent():Int{
    // Multiplies before dividing, so 50 completed of 200 gives 5000 / 200 = 25.
    return ((this.completed) * 100 / (this.total)).toInt()
}
