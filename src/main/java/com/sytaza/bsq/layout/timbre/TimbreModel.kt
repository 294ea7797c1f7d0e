/*
 * Loads timbre product data through TimbreProductApi and keeps it in Compose snapshot state so
 * observing UI recomposes when it fills. The recommend, classifies and emotions lists load once
 * each, while group caches one product list per classify id. Per-timbre audio parameters are
 * stored in the timbre_setting preferences DataStore and read back with a default fallback.
 */
package com.sytaza.bsq.layout.timbre

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.API_GSON
import com.sytaza.bsq.api.AudioParameter
import com.sytaza.bsq.api.KVPair
import com.sytaza.bsq.api.TimbreProductApi
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.util.KVPrefs
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.flow.first
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

class TimbreModel(
    var context: Context, client: ApiClient
) : ViewModel() {
    var recommend = mutableStateListOf<TimbreProductEntity>()
    var classifies = mutableStateListOf<KVPair>()
    var group = mutableStateMapOf<String, List<TimbreProductEntity>>()
    private val timbreProductApi = TimbreProductApi(client)


    var emotions = mutableStateListOf<KVPair>()
    suspend fun getRecommend(name: String?) {
        // A non-empty list is never refetched, but an empty one is, so a failed or empty fetch is
        // retried on the next call.
        if (recommend.isNotEmpty()) return

        // A failed result or null data becomes an empty list.
        val data = timbreProductApi.recommend(name, "tts").getOrNull()?.data ?: listOf()
        // Clearing first drops anything another call added while this one was suspended, so items
        // are never duplicated.
        recommend.clear()
        recommend.addAll(data)
    }

    suspend fun getClassifies() {
        if (classifies.isNotEmpty()) return

        val data = timbreProductApi.classifies("tts").getOrNull()?.data ?: listOf()
        classifies.clear()
        classifies.addAll(data)
    }

    suspend fun getGroup(classifyId: String): List<TimbreProductEntity> {
        // Unlike the list getters, any stored entry is returned, including an empty list from a
        // failed fetch, so that id is not fetched again.
        group[classifyId]?.let { return it }

        val data = timbreProductApi.page(classifyId, "tts").getOrNull()?.data ?: listOf()
        // If a concurrent call stored this id first, its list is kept, though this call still
        // returns its own data.
        group.putIfAbsent(classifyId, data)
        return data
    }

    suspend fun getEmotions() {
        if (emotions.isNotEmpty()) return

        val data = timbreProductApi.emotions("tts").getOrNull()?.data ?: listOf()
        emotions.clear()
        emotions.addAll(data)
    }

    suspend fun saveParameter(timbreId: String, parameter: AudioParameter) {
        // getParameter reads this back through KVPrefs.genericKey(timbreId).
        KVPrefs.set(context.TIMBRE_SETTING, timbreId, parameter)
    }

    suspend fun getParameter(timbreId: String): AudioParameter {
        // A copy keeps callers from receiving the shared default instance.
        var ret: AudioParameter? = DEFAULT_AUDIO_PARAMETER.copy()

        // first() reads the current snapshot of the store once.
        val json = context.TIMBRE_SETTING.data.first().get(KVPrefs.genericKey(timbreId))

        if (null != json) {
            try {
                val type: Type = object : TypeToken<AudioParameter>() {}.type
                ret = API_GSON.fromJson(json, type)
            } catch (e: Exception) {
                // Malformed JSON keeps the default parameter.
            }
        }

        return ret!!
    }
}


/**
 * Fallback when no valid saved parameter exists: unit speed, pitch and volume with pcm encoding.
 */
val DEFAULT_AUDIO_PARAMETER = AudioParameter(
    speed = 1.0f,
    pitch = 1.0f,
    volume = 1.0f,
    encoding = "pcm",
)

/**
 * Top-level delegate, so every Context uses one DataStore named timbre_setting.
 */
val Context.TIMBRE_SETTING by preferencesDataStore(name = "timbre_setting")
