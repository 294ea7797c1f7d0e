package com.sytaza.bsq.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.reflect.TypeToken
import com.sytaza.bsq.api.API_GSON
import kotlinx.coroutines.flow.first

/**
 * Values of any type kept in a Preferences DataStore as Gson JSON strings.
 */
object KVPrefs {
    fun genericKey(name: String): Preferences.Key<String> = stringPreferencesKey(name)

    /** The type argument names what the JSON holds; the key is a string key all the same. */
    @JvmName("genericKeyOf")
    fun <T> genericKey(name: String): Preferences.Key<String> = genericKey(name)

    suspend fun <T> set(store: DataStore<Preferences>, key: String, value: T) {
        store.edit { it[genericKey(key)] = API_GSON.toJson(value) }
    }

    suspend inline fun <reified T> get(store: DataStore<Preferences>, key: String): T? {
        val json = store.data.first()[genericKey(key)] ?: return null
        return try {
            API_GSON.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun clear(store: DataStore<Preferences>) {
        store.edit { it.clear() }
    }
}
