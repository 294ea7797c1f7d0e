/*
 * Starts SplashAdsActivity directly, not through host.launch, to check when it hands on to
 * MainActivity. It hands on after its ad for a signed-in user, at once when the ad cannot load,
 * and not at all once it has been closed. Each test runs the main looper on by fixed steps with
 * host.idle. It then reads the next started activity from the application's Robolectric shadow,
 * where a start is recorded rather than carried out.
 */
package com.sytaza.bsq.ads

import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.sytaza.bsq.AppHost
import com.sytaza.bsq.MainActivity
import com.sytaza.bsq.context.App
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashAdsActivityTest {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun aSignedInUserWithoutVipSeesTheSplashAdThenGoesOn() {
        host.signIn()
        val splash = ActivityScenario.launch(SplashAdsActivity::class.java)
        host.settle(compose)
        // 600 ms is past the half-second hand-on delay, so a MainActivity start at this point
        // would mean the ad had been skipped.
        host.idle(600)
        splash.onActivity {
            // The ad is expected as the content frame's first child, a TextView; the cast fails
            // the test if anything else is there.
            val ad = it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
            assertEquals("AD", ad.text)
        }
        assertNull("the ad shows before MainActivity", shadowOf(host.app).peekNextStartedActivity())
        // Three more seconds let the ad run out. nextStartedActivity then takes the recorded
        // intent, and component!! fails if nothing was started.
        host.idle(3000)
        assertEquals(MainActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSplashAdThatFailsToLoadGoesStraightOn() {
        host.signIn()
        // no splash code configured: the ad SDK refuses the load
        GlobalContext.get().get<App.CSJAdsModel>().properties.splashCodes = null
        ActivityScenario.launch(SplashAdsActivity::class.java)
        host.settle(compose)
        host.idle(600)
        assertEquals(MainActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingTheSplashBeforeItsDelayStartsNothing() {
        // close() destroys the activity at once. The 600 ms that follow pass the hand-on delay, so
        // a start still pending would show up here.
        ActivityScenario.launch(SplashAdsActivity::class.java).close()
        host.idle(600)
        assertNull(shadowOf(host.app).peekNextStartedActivity())
    }
}
