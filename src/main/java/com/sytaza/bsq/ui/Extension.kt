/*
 * Turns second counts held as nullable Doubles into clock strings, and adds two helpers: a guarded
 * NavController navigation call and a time-based throttle for flows. Both formatters drop
 * fractions through toInt and return "00:00" for null.
 */
package com.sytaza.bsq.ui

public fun kotlin.Double?.parseDuration(): String {
  if (this != null) {
    // toInt truncates toward zero, so 125.9 becomes 125, which is formatted as 02:05.
    val totalSeconds = this.toInt()
      val minute = totalSeconds / 60
      val second = totalSeconds % 60
    return String.format("%02d:%02d", minute, second)
  } else {
    return "00:00"
  }
}

public fun kotlin.Double?.parseCountdown(): String {
  if (this != null) {
    val totalSeconds = this.toInt()
    val totalMinutes = totalSeconds / 60
    // Below 100 minutes the minute column can pass 59, so 5999 s gives 99:59. From 6000 s the
    // format switches to hours and minutes, so 6000 gives 01h:40m.
    if (totalMinutes < 100) {
      val second = totalSeconds % 60
      return String.format("%02d:%02d", totalMinutes, second)
    }
    val hour = totalMinutes / 60
    val minute = totalMinutes % 60
    return String.format("%02dh:%02dm", hour, minute)
  } else {
    return "00:00"
  }
}

// Navigates only when the route differs from the current one; failures are logged, not thrown.
public fun androidx.navigation.NavController.safeNavigate(route: String,
    builder: androidx.navigation.NavOptionsBuilder.() -> kotlin.Unit = { }) {
  if (this.currentBackStackEntry?.destination?.route != route) {
    try {
      // launchSingleTop is set after the caller's builder runs, so it overrides whatever the
      // builder chose.
      this.navigate(route, fun androidx.navigation.NavOptionsBuilder.(){
          this.builder()
          this.launchSingleTop = true
        })
    } catch (e: Exception) {
      android.util.Log.w("NavController", "$route ${e.message}")
    }
  }
}

// Drops values that arrive less than [interval] ms after the last emitted one.
public fun <T> kotlinx.coroutines.flow.Flow<T>.throttle(interval: kotlin.Long): kotlinx.coroutines.flow.Flow<T> = kotlinx.coroutines.flow.flow<T> {
  // Starting at zero lets the first value through, because the current wall-clock time minus zero
  // exceeds any ordinary interval.
  var lastTime = 0L
    this@throttle.collect { value ->
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTime >= interval) {
          // The timestamp moves only when a value is emitted, so dropped values never extend the
          // quiet window.
          lastTime = currentTime
          this.emit(value)
        }
      }
}
