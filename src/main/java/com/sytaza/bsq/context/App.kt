package com.sytaza.bsq.context

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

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
 * The delegate keeps one DataStore per process for this file; a second DataStore on
 * "devices_prefs" would clash.
 */
val Context.DEVICES_PREFS: DataStore<Preferences> by preferencesDataStore(name = "devices_prefs")

/**
 * Separate file, so clearing reward preferences leaves device preferences untouched.
 */
val Context.REWARD_PREFS: DataStore<Preferences> by preferencesDataStore(name = "reward_prefs")
