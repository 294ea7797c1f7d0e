/*
 * Holds app-wide view models for device identifiers, alerts, upgrades, free-use rewards,
 * attribution callbacks and ad slots, plus the reward table they share. Device IDs and reward
 * progress live in two Preferences DataStores. Each model reads its values in a suspend init,
 * exposes them through MutableStateFlow or Compose state, and writes changes back from
 * viewModelScope. ROIModel reads LaunchModel's IDs, so those must be loaded or set before events
 * are reported. FreeRightsModel turns each day's completed tasks into free-use time through
 * DURATION_TASK_POINTS, and UpgradeModel fetches upgrade info, downloads the APK with
 * DownloadManager, polls its progress and launches an install intent.
 */
package com.sytaza.bsq.context

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.os.Environment
import android.util.Log
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.sytaza.bsq.api.API_GSON
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.AppAdsProperties
import com.sytaza.bsq.api.AppLaunchAgreementDTO
import com.sytaza.bsq.api.AppLaunchConfigApi
import com.sytaza.bsq.api.AppLaunchReportDTO
import com.sytaza.bsq.api.AppUpgradeDTO
import com.sytaza.bsq.api.DownloadProgress
import com.sytaza.bsq.api.RoiClient
import com.sytaza.bsq.api.TimbreProductEntity
import com.sytaza.bsq.util.KVPrefs
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 时长任务各种奖励设置
 */
var DURATION_TASK_REWARDS = listOf(
    DurationTaskReward("10分钟", "第一个", 1, 10),
    DurationTaskReward("30分钟", "第二个", 2, 30),
    DurationTaskReward("今日畅玩", "第三个", 3, -1)
)

/**
 * 每个奖励与截至该奖励（含）的累计数量
 */
var DURATION_TASK_POINTS = DURATION_TASK_REWARDS.mapIndexed { index, it ->
    Pair(DURATION_TASK_REWARDS.subList(0, index + 1)
        .map { it.count }
        .reduce { acc, i -> acc + i }, it)
}

/**
 * 最后一个奖励的累计数量
 */
var DURATION_TASK_LIMITED: Int =
    DURATION_TASK_POINTS.last().first

/**
 * Top-level delegate, so a single DataStore backs the devices_prefs file; LaunchModel keeps oaid
 * and androidId here.
 */
val Context.DEVICES_PREFS: DataStore<Preferences> by preferencesDataStore(name = "devices_prefs")

/**
 * Store for FreeRightsModel: validate_date, completed_count, free_unlock_count and
 * free_expire_time all live here, and reset clears every one of them.
 */
val Context.REWARD_PREFS: DataStore<Preferences> by preferencesDataStore(name = "reward_prefs")


/**
 * Groups the view models with shared event objects and permission texts.
 */
object App {
    // Keeps the device's oaid and Android ID in memory and in DEVICES_PREFS; call init once to
    // restore them before ROIModel needs them.
    class LaunchModel(context: Context) : ViewModel() {
        var context = context

        var agreement by mutableStateOf<AppLaunchAgreementDTO?>(
            AppLaunchAgreementDTO(
                userUrl = "https://voice.example/service_agreement.html",
                childUrl = "https://voice.example/child_privacy_statement.html",
                collectUrl = "https://voice.example/personal_information_collection_list.html",
                privacyUrl = "https://voice.example/privacy_policy.html",
                sdkUrl = "https://voice.example/third_party_sharing_list.html",
                aboutUrl = "https://voice.example/about_us.html",
            )
        )

        var oaid = MutableStateFlow<String?>(null)
        var androidId = MutableStateFlow<String?>(null)

        /**
         * Restores both IDs from DEVICES_PREFS, Gson-decoding each stored value as a JSON string;
         * a missing key or a decode failure leaves null. update is inline, so the suspending
         * DataStore read may run inside its lambda.
         */
        suspend fun init() {
            oaid.update {
                val prefs = context.DEVICES_PREFS.data.first()
                prefs[KVPrefs.genericKey<String?>("oaid")]?.let {
                    return@let try {
                        API_GSON.fromJson<String>(it, object : TypeToken<String>() {}.type)
                    } catch (e: Exception) {
                        null
                    }
                }
            }

            androidId.update {
                val prefs = context.DEVICES_PREFS.data.first()
                prefs[KVPrefs.genericKey<String?>("androidId")]?.let {
                    return@let try {
                        API_GSON.fromJson<String>(it, object : TypeToken<String>() {}.type)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }

        /**
         * Publishes the new ID at once and persists it in the background, so readers see it before
         * the write finishes; init reads it back on the next launch.
         */
        fun updateOAID(id: String) {
            oaid.update { id }
            viewModelScope.launch { KVPrefs.set(context.DEVICES_PREFS, "oaid", id) }
        }

        fun updateAndroidId(id: String) {
            androidId.update { id }
            viewModelScope.launch { KVPrefs.set(context.DEVICES_PREFS, "androidId", id) }
        }
    }

    // Drives the snackbar plus the product dialog and two sheets; the UI observes these flows and
    // calls the toggles.
    class AlertModel(context: Context) : ViewModel() {
        var snackbarHostState = MutableStateFlow(SnackbarHostState())

        var dialogValue = MutableStateFlow<TimbreProductEntity?>(null)
        var timbreSheetValue = MutableStateFlow<TimbreProductEntity?>(null)
        var freeDurationSheetValue = MutableStateFlow<Boolean>(false)

        /**
         * Launches in viewModelScope because SnackbarHostState.showSnackbar suspends until the
         * snackbar is dismissed, times out or its action is pressed; later calls wait behind it,
         * and callback receives that outcome.
         */
        fun showSnackbar(message: String, action: String? = null,
                         duration: SnackbarDuration = SnackbarDuration.Long,
                         callback: (result: SnackbarResult) -> Unit = {}) {
            viewModelScope.launch {
                val result = snackbarHostState.value.showSnackbar(
                    message = message,
                    actionLabel = action,
                    withDismissAction = true,
                    duration = duration,
                )

                callback(result)
            }
        }

        /**
         * Setting the dialog always hides both sheets first; a null target closes everything.
         */
        fun toggleDialog(target: TimbreProductEntity?) {
            timbreSheetValue.value = null
            freeDurationSheetValue.value = false
            dialogValue.update { target }
        }

        /**
         * Closes the dialog but leaves freeDurationSheetValue unchanged.
         */
        fun toggleTimbreSheet(target: TimbreProductEntity?) {
            dialogValue.update { null }
            timbreSheetValue.update { target }
        }

        /**
         * Flips visibility without touching the dialog or the timbre sheet.
         */
        fun toggleFreeDurationSheet() {
            freeDurationSheetValue.update { !it }
        }
    }

    class UpgradeModel(context: Context, apiClient: ApiClient) : ViewModel() {
        var context = context
        var apiClient = apiClient
        var launchApi = AppLaunchConfigApi(this.apiClient)

        var state = MutableStateFlow<AppUpgradeDTO?>(null)
        /**
         * Latest DownloadManager snapshot; total can be -1 until the size is known, and after a
         * failure status stays at STATUS_FAILED.
         */
        var progress = MutableStateFlow<DownloadProgress?>(null)
        /**
         * Set once an APK is ready, either already on disk or just downloaded; this is what
         * callers pass to install.
         */
        var file = MutableStateFlow<File?>(null)
        var installed = MutableStateFlow<Boolean>(false)

        private val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        private val installer = context.packageManager.packageInstaller

        /**
         * A failed request, or a response without data, leaves state null.
         */
        suspend fun init() {
            state.update { launchApi.upgrade().getOrNull()?.data }
        }

        /**
         * Exact string comparison: true only when the fetched version is "1.1"; a null state gives
         * false.
         */
        fun match(): Boolean {
            return "1.1" == state.value?.version
        }

        /**
         * Requires target.download to be non-null and to end in a path segment, or the !! throws.
         * The APK is saved in the app's external Downloads folder under that last segment, e.g. a
         * URL ending in app-release.apk saves as app-release.apk.
         */
        fun download(target: AppUpgradeDTO) {
            val uri = target.download!!.toUri()
            val apk = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uri.lastPathSegment!!)

            // An existing file with that name is reused without downloading again or checking its
            // size.
            if(apk.exists()) {
                file.update { apk }
            } else {
                val request = DownloadManager.Request(uri).apply {
                    setTitle("下载更新")
                    setMimeType("application/vnd.android.package-archive")
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

                    setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.lastPathSegment)
                }

                val downloadId = manager.enqueue(request)

                // Polling runs in its own IO scope rather than viewModelScope, so it continues
                // until the download ends even if the ViewModel is cleared.
                CoroutineScope(Dispatchers.IO).launch {
                    progressing(apk, downloadId)
                }
            }

        }

        /**
         * Polls the download row every 500 ms and publishes each snapshot to progress. It stops
         * when the row disappears, on success after setting file, or on failure. Each cursor is
         * closed either before the delay or by the final close after a break.
         */
        suspend fun progressing(apk: File, downloadId: Long) {
            var cursor: Cursor

            while (true) {
                cursor = manager.query(DownloadManager.Query().setFilterById(downloadId))

                // No row means the download was removed or the ID is unknown, so polling ends with
                // progress at its last value.
                if (!cursor.moveToFirst()) break

                val downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))

                progress.update { DownloadProgress(downloaded, total, status) }

                // Other statuses (pending, running, paused) fall through and keep polling.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    file.update { apk }
                    break;
                } else if (status == DownloadManager.STATUS_FAILED) {
                    break
                }

                cursor.close()
                delay(500)
            }

            cursor.close()
        }

        /**
         * Only the file name of apk is used: it is looked up again in the external Downloads
         * folder, and the call does nothing if the file is not there.
         */
        fun install(apk: File) {
            val apk = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk.name)

            if (!apk.exists()) return

            // The authority must match a FileProvider declared in the manifest as
            // packageName.fileprovider, and its paths must cover that folder, or getUriForFile
            // throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                apk
            )

            // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
            // installer open the content URI.
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.also { context.startActivity(it) }
        }
    }

    // Tracks free-use time earned from duration tasks: today's completion count, the end of the
    // free period, and per-id unlock counts, all stored in REWARD_PREFS and tied to validate_date.
    class FreeRightsModel(context: Context) : ViewModel() {
        var context = context

        var freeExpireTime = MutableStateFlow<LocalDateTime?>(null)
        var freeUnlockCountMap = mutableStateMapOf<String, Int>()
        var completedCount = MutableStateFlow<Int>(0)

        /**
         * True only while the expiry is strictly in the future; null means no free time.
         */
        val isEffected get() = freeExpireTime.value?.let { it.isAfter(LocalDateTime.now()) } ?: false

        /**
         * Loads state only when validate_date equals today. On another day or with no record it
         * returns early, leaving expiry null, count 0 and the map untouched. A stored date that
         * decodes but is not in ISO format makes LocalDate.parse throw.
         */
        suspend fun init() {
            val today = LocalDate.now()
            val record = context.REWARD_PREFS.data.first()[KVPrefs.genericKey<String>("validate_date")]?.let {
                try {
                    API_GSON.fromJson<String>(it, object : TypeToken<String>() {}.type)
                } catch (e: Exception) {
                    null
                }
            }?.let{ LocalDate.parse(it) }

            if(record == null || !record.isEqual(today)) return

            freeExpireTime.value = getExpireTime()
            // return@update hands the decoded value straight to the flow; both a bad value and a
            // missing key give 0.
            completedCount.update {
                context.REWARD_PREFS.data.first()[KVPrefs.genericKey<String>("completed_count")]?.let {
                    return@update try {
                        API_GSON.fromJson<Int>(it, object : TypeToken<Int>() {}.type)
                    } catch (e: Exception) {
                        0
                    }
                } ?: 0
            }

            val record1 = context.REWARD_PREFS.data.first()[KVPrefs.genericKey<String>("free_unlock_count")]?.let {
                try {
                    API_GSON.fromJson<Map<String, Int>>(it, object : TypeToken<Map<String, Int>>() {}.type)
                } catch (e: Exception) {
                    emptyMap()
                }
            } ?: emptyMap()

            // Clearing before putAll keeps ids that are absent from storage from holding old
            // counts.
            freeUnlockCountMap.clear()
            freeUnlockCountMap.putAll(record1)
        }

        /**
         * Overwrites the count for id with delta (1 by default) rather than adding to it, then
         * persists the whole map asynchronously.
         */
        fun setUnlockCount(id: String, delta: Int = 1) {
            freeUnlockCountMap.put(id, delta)

            viewModelScope.launch { KVPrefs.set(context.REWARD_PREFS, "free_unlock_count", freeUnlockCountMap) }
        }

        /**
         * Subtracts delta from the current count, so 3 becomes 2 and 0 becomes -1; an id with no
         * entry is set to 0.
         */
        fun deductUnlockCount(id: String, delta: Int = 1) {
            val record = freeUnlockCountMap.get(id)
            freeUnlockCountMap.put(id, if(record != null) (record - delta) else 0)

            viewModelScope.launch { KVPrefs.set(context.REWARD_PREFS, "free_unlock_count", freeUnlockCountMap) }
        }

        /**
         * Counts one more completed task for today and grants a reward when the new count reaches
         * a cumulative point. It increments the in-memory count, so init must have loaded today's
         * count first, or counting restarts at 1. Today's date is written last, so the first call
         * on a new day starts again at 1.
         */
        fun setCompleted() {
            viewModelScope.launch {
                val now = LocalDate.now()

                context.REWARD_PREFS.data.first()[KVPrefs.genericKey<String>("validate_date")]?.let {
                    try {
                        API_GSON.fromJson<String>(it, object : TypeToken<String>() {}.type)
                    } catch (e: Exception) {
                        null
                    }
                }?.let { LocalDate.parse(it) }?.apply {
                    // Same day: add one. Different day or no stored date: start again at 1.
                    if (this.isEqual(now)) completedCount.update { it + 1 } else completedCount.update { 1 }
                } ?: completedCount.update { 1 }

                // With the table as defined, the cumulative points are 1, 3 and 6. The 1st
                // completion grants 10 minutes, the 3rd grants 30 minutes, the 6th grants free
                // time to the end of the day, and other counts grant nothing.
                DURATION_TASK_POINTS.find { it.first == completedCount.value }?.apply {
                    addExpireDuration(this.second.duration)
                }

                KVPrefs.set(context.REWARD_PREFS, "completed_count", completedCount.value)
                KVPrefs.set(context.REWARD_PREFS, "validate_date", now.format(DateTimeFormatter.ISO_DATE))
            }
        }

        /**
         * Returns the cumulative point, and its reward, that the given count is working toward.
         */
        fun nextReward(currentCount: Int): Pair<Int, DurationTaskReward> = DURATION_TASK_POINTS[nextRewardIdx(currentCount)]

        /**
         * Finds the index of the first cumulative point above currentCount. With points 1, 3 and
         * 6, a count of 0 gives 0, 1 or 2 gives 1, 3 to 5 gives 2, and 6 or more is clamped to the
         * last index, 2.
         */
        fun nextRewardIdx(currentCount: Int): Int {
            if (currentCount == 0) return 0
            if (currentCount >= DURATION_TASK_LIMITED) {
                return DURATION_TASK_POINTS.size - 1
            }

            DURATION_TASK_POINTS.forEachIndexed { index, (keyCount, entity) ->
                if (keyCount > currentCount) {
                    return index
                }
            }

            return -1
        }

        /**
         * Adds to whichever is later, now or the current expiry, e.g. an expiry of 10:20 checked
         * at 10:00 plus 30 minutes gives 10:50.
         */
        private fun addExpireDuration(minutes: Int) {
            // An expiry already past counts from now, so a reward never ends already expired.
            var record = (freeExpireTime.value?.takeIf { it.isAfter(LocalDateTime.now()) } ?: LocalDateTime.now()).plusMinutes(minutes.toLong())

            // 如果为-1，设置至当天23:59:59.999999999
            if (minutes == -1) {
                record = LocalDateTime.of(LocalDate.now(), LocalTime.MAX)
            }

            // Memory updates at once; the ISO string written below is what getExpireTime parses on
            // the next init.
            freeExpireTime.value = record

            viewModelScope.launch {
                KVPrefs.set(context.REWARD_PREFS, "free_expire_time", record.format(DateTimeFormatter.ISO_DATE_TIME))
            }
        }

        /**
         * Returns null when the key is missing, fails to decode, or lies in the past; an expiry of
         * exactly now is kept.
         */
        private suspend fun getExpireTime(): LocalDateTime? {
            return context.REWARD_PREFS.data.first()[KVPrefs.genericKey<String>("free_expire_time")]?.let {
                try {
                    API_GSON.fromJson<String>(it, object : TypeToken<String>() {}.type)
                } catch (e: Exception) {
                    null
                }
            }?.let { LocalDateTime.parse(it) }?.takeIf { !it.isBefore(LocalDateTime.now()) }
        }

        /**
         * Clears only the stored keys; the in-memory expiry, count and map keep their current
         * values.
         */
        suspend fun reset() {
            context.REWARD_PREFS.edit { it.clear() }
        }
    }

    // Sends attribution events for this device using LaunchModel's identifiers.
    class ROIModel(launchModel: LaunchModel, roiClient: RoiClient) : ViewModel() {
        var launchModel = launchModel
        var roiClient = roiClient

        /**
         * Returns false without a request when either ID is null or blank. Otherwise it returns
         * true only if the call succeeds and the response status is true.
         */
        suspend fun call(event: RoiClient.Event, userId: String? = null): Boolean {
            Log.i("归因事件", event.name)
            val oaid = launchModel.oaid.value ?: ""
            val androidId = launchModel.androidId.value ?: ""

            if(oaid.isBlank() || androidId.isBlank()) return false

            val deviceIdentity = RoiClient.DeviceIdentity(
                oaid = oaid,
                androidId = androidId,
            )
            val request = RoiClient.Request(
                appId = "bsq",
                channel = "normal",
                platform = "android",
                identity = deviceIdentity,
                event = event,
                userId = userId
            )
            val result = roiClient.callback(request)

            return result.getOrNull()?.status == true
        }
    }

    // Holds ad configuration and builds AdSlot requests for the ad SDK; isInitialized starts
    // false.
    class CSJAdsModel(
        var apiClient: ApiClient,
        var userAuthorizationModel: User.AuthorizationModel,
    ): ViewModel() {
        var isInitialized = MutableStateFlow(false)
        var properties = AppAdsProperties(
            "YOUR_CSJ_APP_ID",
            listOf("YOUR_CSJ_CODE_ID_1"),
            listOf("YOUR_CSJ_CODE_ID_2"),
            listOf("YOUR_CSJ_CODE_ID_3"),
        )

        fun submitError(dto: AppLaunchReportDTO) {

        }

        /**
         * Builds a preloaded slot for count ads with the signed-in user's id, which is null when
         * no principal is set. With no rewardPair, the reward name is null and the amount is 0.
         * codeId is also attached to the mediation slot as an extra.
         */
        fun create(codeId: String, count: Int, rewardPair: Pair<String, Int>?) = AdSlot.Builder()
            .setCodeId(codeId)
            .setUserID(userAuthorizationModel.principal.value?.id)
            .setOrientation(1)

            .setRewardName(rewardPair?.first)
            .setRewardAmount(rewardPair?.second ?: 0)

            .setAdCount(count)
            .setAdLoadType(TTAdLoadType.PRELOAD)

            .setIsAutoPlay(true)
            .setMediationAdSlot(
                MediationAdSlot.Builder().setMuted(false)
                    .setAllowShowCloseBtn(true)
                    .setUseSurfaceView(true)
                    .setExtraObject("codeId", codeId)
                    .build()
            )
            .build()
    }

    // Shared event instances that callers pass to ROIModel.call.
    val registerEvent = RoiClient.Event(name = "register")
    val activationEvent = RoiClient.Event(name = "activation")
    val loginEvent = RoiClient.Event(name = "login")

    // Explanatory texts for the microphone and overlay-window permission requests.
    const val AudioPermissionMessage = "需获取麦克风权限以采集您的声音，用于变声处理、录音创作，您的声音仅在本地处理，不会上传至服务器"
    const val FloatPermissionMessage = "为了让您在使用其他应用时也能正常使用变声功能，我们需要申请悬浮窗权限。授权后，您可在任意应用中实时使用变声服务，畅享完整的APP体验"
}
