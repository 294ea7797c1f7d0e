/*
 * Covers the about page: the update dialog that returns after a manual check, installing the
 * downloaded package, and the rating link when no store app exists. The update test first
 * dismisses the start dialog and checks it gone, so its later return can only come from the check,
 * and places the package file before the install is tapped.
 */
package com.sytaza.bsq.layout.mine

import android.os.Environment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.shown
import com.sytaza.bsq.MainReceiver
import com.sytaza.bsq.context.App
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AboutUpgradeTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)


    @Test
    fun checkingForUpdatesBringsTheDialogBackAndTheDownloadedPackageIsInstalled() {
        host.signIn()
        host.launch(compose)
        host.tapWhenShown(compose, "下次再说")
        host.waitUntil(compose) { !compose.shown("下次再说") }
        compose.onNodeWithText("我的").performClick()
        host.tapWhenShown(compose, "关于变声工厂")
        host.waitUntil(compose) { compose.shown("最新版本1.2") }
        compose.onNodeWithText("检查更新").performClick()
        Espresso.pressBack()
        compose.onNodeWithText("首页").performClick()
        host.waitUntil(compose) { compose.shown("马上更新") }
        // the package was fetched before, into external files Download/, as the DownloadManager does
        val url = "${host.server.base}static/download/bsq-1.2.apk"
        // Written where the existing comment says the download lands, so the update finds it
        // already fetched.
        File(host.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bsq-1.2.apk").writeBytes(URL(url).readBytes())
        compose.onNodeWithText("马上更新").performClick()
        host.tapWhenShown(compose, "立即安装")
        val install = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install opens the file through the app's file provider authority.
        assertEquals("com.sytaza.bsq.fileprovider", install.data!!.authority)
        // the installer reports success
        MainReceiver().onReceive(host.app, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        assertTrue(GlobalContext.get().get<App.UpgradeModel>().installed.value)
    }

    @Test
    fun ratingWithNoAppStoreSaysSo() {
        host.signIn()
        host.launch(compose)
        compose.onNodeWithText("我的").performClick()
        host.tapWhenShown(compose, "关于变声工厂")
        // no app on the device handles market links
        shadowOf(host.app).checkActivities(true)
        // checkActivities(true) above makes Robolectric throw for an intent no activity resolves,
        // which is the case this toast reports.
        host.tapWhenShown(compose, "给我评分")
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast())
    }
}
