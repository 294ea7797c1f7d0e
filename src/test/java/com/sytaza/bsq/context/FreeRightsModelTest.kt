/*
 * Tests App.FreeRightsModel's rewards on their own, building the model over the test application
 * without the AppHost rule. watchAd records one completed ad, then runs the main looper until the
 * count and its day reach the REWARD_PREFS store. The writes only complete as the looper runs.
 * minutesLeft then measures the free time the model grants, so each step builds on the counts
 * stored by the steps before it.
 */
package com.sytaza.bsq.context

import android.content.Context
import android.os.Looper
import com.sytaza.bsq.util.KVPrefs
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FreeRightsModelTest {
    private val model = App.FreeRightsModel(ApplicationProvider.getApplicationContext())

    private fun watchAd(expectedCount: Int) {
        model.setCompleted()
        val deadline = System.currentTimeMillis() + 10_000
        // done once the count and the day it counts for are stored
        while (stored("completed_count") != "$expectedCount" && System.currentTimeMillis() < deadline ||
            stored("validate_date") == null) {
            // Because && binds before ||, the deadline limits only the wait for the count; the
            // loop also keeps running until a validate_date is stored.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The loop can end at its deadline with the count still wrong, and this check then fails
        // on the model's own value.
        assertEquals(expectedCount, model.completedCount.value)
    }

    private fun stored(key: String) = runBlocking {
        ApplicationProvider.getApplicationContext<Context>().REWARD_PREFS.data.first()[KVPrefs.genericKey(key)]
    }

    /**
     * toMinutes truncates, so ten minutes granted and measured a moment later reads 9, and thirty
     * more on top reads 39.
     */
    private fun minutesLeft() = Duration.between(LocalDateTime.now(), model.freeExpireTime.value).toMinutes()

    @Test
    fun oneThreeAndSixAdsGiveTenMinutesThirtyMoreAndTheRestOfTheDay() {
        watchAd(1)
        assertTrue(model.isEffected)
        assertEquals(9, minutesLeft())
        watchAd(2)
        assertEquals("the second ad alone gives nothing", 9, minutesLeft())
        watchAd(3)
        assertEquals(39, minutesLeft())
        watchAd(4)
        watchAd(5)
        assertEquals(39, minutesLeft())
        watchAd(6)
        // The sixth ad grants the rest of the day: the expiry is today at LocalTime.MAX, not a
        // number of minutes.
        assertEquals(LocalDateTime.of(LocalDate.now(), LocalTime.MAX), model.freeExpireTime.value)
        assertEquals(2, model.nextRewardIdx(6))
    }

    @Test
    fun aRewardAfterTheFreeTimeRanOutCountsFromNow() {
        // An expiry an hour in the past must not be extended. The first ad's ten minutes count
        // from now, giving 9 after truncation.
        model.freeExpireTime.value = LocalDateTime.now().minusHours(1)
        watchAd(1)
        assertEquals(9, minutesLeft())
    }
}
