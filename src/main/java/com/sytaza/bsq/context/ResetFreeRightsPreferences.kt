/*
 * Removes every key from the given MutablePreferences, such as the one an edit block receives.
 */
package com.sytaza.bsq.context

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun resetFreeRightsPreferences(preferences: MutablePreferences) {
    preferences.clear()
}
