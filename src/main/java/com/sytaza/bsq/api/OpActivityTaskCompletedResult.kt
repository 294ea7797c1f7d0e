/*
 * Serializable data holder for a task's reward, reward type and validity flag, all nullable.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class OpActivityTaskCompletedResult(

    var reward: RewardParameterDTO? = null,


    var rewardType: String? = null,


    var valid: Boolean? = null
) : Serializable
