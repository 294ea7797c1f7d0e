/*
 * Keeps per-user session state as observable values: login credentials saved in the login_prefs
 * DataStore, the fetched profile, VIP and timbre unlock rights, and favorite timbres. The models
 * load at startup through init or initVip, from storage or from the API. AuthorizationModel and
 * BehaviorModel change in-memory state first and then persist or submit it. Each model has a reset
 * that empties its state, and only AuthorizationModel also clears stored data.
 */
package com.sytaza.bsq.context

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.LoginAuthorization
import com.sytaza.bsq.api.LoginPrincipal
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.api.UserAuthorizationApi
import com.sytaza.bsq.api.UserBehaviorApi
import com.sytaza.bsq.api.UserBehaviorEvent
import com.sytaza.bsq.api.UserBehaviorResource
import com.sytaza.bsq.api.UserPowerApi
import com.sytaza.bsq.api.UserPrincipalEntity
import com.sytaza.bsq.api.UserProfileApi
import com.sytaza.bsq.api.UserVipRecord
import com.sytaza.bsq.util.KVPrefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The preferencesDataStore delegate yields one DataStore per process named login_prefs, so every
 * Context reaching this property shares the same file.
 */
val Context.LOGIN_PREFS: DataStore<Preferences> by preferencesDataStore(name = "login_prefs")


object User {


    class AuthorizationModel(
        var context: Context
    ) : ViewModel() {

        /**
         * Token and principal are separate flows because refreshToken replaces only token, leaving
         * principal as set by the last setToken or init.
         */
        var token: MutableStateFlow<LoginAuthorization?> = MutableStateFlow(null)
        var principal: MutableStateFlow<LoginPrincipal?> = MutableStateFlow(null)

        suspend fun setToken(token: LoginAuthorization) {
            this.token.update { token }
            this.principal.update { token.principal }
            // The flows update before the writes, so observers see the new login while the
            // DataStore writes are still suspended.
            KVPrefs.set(context.LOGIN_PREFS, "token", token)
            KVPrefs.set(context.LOGIN_PREFS, "principal", token.principal)
        }

        suspend fun refreshToken(token: LoginAuthorization) {
            this.token.update { token }
            KVPrefs.set(context.LOGIN_PREFS, "token", token)
        }

        suspend fun init() {
            // This replaces the in-memory values with whatever KVPrefs returns, overwriting
            // anything set before init runs.
            token.update { KVPrefs.get<LoginAuthorization>(context.LOGIN_PREFS, "token") }
            principal.update { KVPrefs.get<LoginPrincipal>(context.LOGIN_PREFS, "principal") }
        }

        fun reset() {
            token.update { null }
            principal.update { null }
            // The flows are nulled at once, but the stored prefs are cleared later in
            // viewModelScope, after reset has returned.
            viewModelScope.launch {
                KVPrefs.clear(context.LOGIN_PREFS)
            }
        }

    }

    class ProfileModel(
        apiClient: ApiClient
    ) : ViewModel() {

        private var userProfileApi: UserProfileApi = UserProfileApi(apiClient)
        private var userAuthorizationApi: UserAuthorizationApi = UserAuthorizationApi(apiClient)
        var principal: MutableStateFlow<UserPrincipalEntity?> = MutableStateFlow(null)

        /**
         * Returns true only if the request succeeds and data is exactly true. It does not touch
         * principal; setProfile does that.
         */
        suspend fun saveProfile(data: UserPrincipalEntity): Boolean {
            val response = userProfileApi.update(data)
            return response.getOrNull()?.data == true
        }

        fun setProfile(data: UserPrincipalEntity) {
            this.principal.update { data }
        }

        fun reset() = principal.update { null }

        suspend fun init() {
            val response = userAuthorizationApi.principal()
            // A failed request or null data keeps the previous principal instead of clearing it.
            response.getOrNull()?.data?.let { data ->
                principal.update { data }
            }
        }
    }

    class PaymentRightsModel(
        apiClient: ApiClient
    ) : ViewModel() {
        private var userPowerApi: UserPowerApi = UserPowerApi(apiClient)
        var vip: MutableStateFlow<UserVipRecord?> = MutableStateFlow(null)
        val isEffectVip: Boolean
            get() = vip.value?.state?.takeIf { it == 1 } != null
        private var unlockTimbres: SnapshotStateMap<String, Boolean> = mutableStateMapOf()
        var unlockTimbreCount by mutableIntStateOf(0)

        /**
         * Example: for code "a" with no cache, the API is asked; if it returns true, later calls
         * return the cached true without a request unless refresh is set. With no cache and a
         * failed request, false is stored, so later calls return false without retrying until
         * refresh is set or reset is called.
         */
        suspend fun isEffected(code: String, refresh: Boolean = false): Boolean {
            var granted = unlockTimbres[code]
            if (granted != null && !refresh) {
                return granted == true
            }
            // A failed request keeps the cached value
            userPowerApi.hasGranted(code, "timbre").getOrNull()?.let { granted = it.data }
            unlockTimbres[code] = granted == true
            return granted == true
        }

        fun reset() {
            vip.update { null }
            unlockTimbres.clear()
            unlockTimbreCount = 0
        }

        suspend fun initVip() {
            // The VIP record and the count are fetched independently, and each failure keeps its
            // old value. The count is parsed with toIntOrNull, so non-numeric data is ignored.
            userPowerApi.vip().getOrNull()?.data?.let { info ->
                vip.update { info }
            }
            // 已开通的音色数
            userPowerApi.timbreCount().getOrNull()?.data?.toIntOrNull()?.let { unlockTimbreCount = it }
        }
    }

    class BehaviorModel(
        var apiClient: ApiClient
    ) : ViewModel() {
        var userBehaviorApi: UserBehaviorApi = UserBehaviorApi(apiClient)
        var favorites: SnapshotStateList<TimbreProductEntity> = mutableStateListOf()
        var favoriteCount by mutableIntStateOf(0)
        var initialized by mutableStateOf(false)

        fun hasFavorite(target: TimbreProductEntity): Boolean {
            // Favorites match by id, not by equality, so another copy of the same product counts
            // as a favorite.
            return favorites.any { it.id == target.id }
        }
        suspend fun setFavorite(target: TimbreProductEntity, state: Boolean) {
            // Adding does not check for duplicates, so two calls with true store the item twice
            // and favoriteCount counts both. The submit result is ignored, so the local change
            // stays even if the request fails.
            if (state) {
                favorites.add(target)
            } else {
                favorites.removeAll { it.id == target.id }
            }
            val event = UserBehaviorEvent(
                "favorite",
                UserBehaviorResource(target.id, "", "timbre"),
                if (state) 1 else 0
            )
            userBehaviorApi.submit(event)
            favoriteCount = favorites.size
        }
        fun reset() {
            favorites.clear()
            favoriteCount = 0
            initialized = false
        }

        suspend fun init() {
            // This runs once until reset clears initialized. On failure the list empties, the
            // count becomes 0 and initialized is still set, so there is no retry before reset.
            if (initialized) {
                return
            }
            val response = userBehaviorApi.favoriteTimbres().getOrNull()?.data
            favoriteCount = response?.size ?: 0
            favorites.clear()
            favorites.addAll(response ?: emptyList())
            initialized = true
        }
    }

}
