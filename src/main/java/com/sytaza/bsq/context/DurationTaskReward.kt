/*
 * Holds one duration-task reward; duration is in minutes, and -1 means until the end of the day.
 */
package com.sytaza.bsq.context

import java.io.Serializable

data class DurationTaskReward(var title: String, var subTitle: String, var count: Int, var duration: Int): Serializable
