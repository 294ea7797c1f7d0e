/*
 * Runs a suspend action once per key and stores its Boolean result in the once_prefs DataStore.
 * The action runs again on later calls until it returns true.
 */
package com.sytaza.bsq.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.sytaza.bsq.api.API_GSON
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.first

val Context.ONCE_PREFS: DataStore<Preferences> by preferencesDataStore(name = "once_prefs")

suspend fun Context.syncOnce(key:String, execute:suspend ()->Boolean){

    val prefs = KVPrefs

    // A missing or unparsable entry counts as "not yet done"
    val once = (ONCE_PREFS.data.first()[prefs.genericKey(key)] ?: "false").run {
        try {
            API_GSON.fromJson<Boolean>(this,object :TypeToken<Boolean>(){}.type) == true
        } catch (_:Exception){
            false
        }
    }

    // Only a stored true skips the action. A stored false, left by an earlier failed attempt, lets
    // it run again.
    if (once) return

    val bool = execute()

    // The result is written whether it is true or false, so a false result keeps the key pending.
    prefs.set(ONCE_PREFS, key, bool)
}
