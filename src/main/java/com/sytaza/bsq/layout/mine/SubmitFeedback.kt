/*
 * Submits the feedback form by passing the state's value, as read at call time, to the handler
 * held in the ref. It suspends until that handler returns.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.runtime.MutableState
import com.sytaza.bsq.api.AppFeedbackEntity
import kotlin.jvm.internal.Ref

/**
 * 反馈页 [submitFeedback]：
 *
 * 以当前表单状态调用 [submitHandle]。
 */
internal suspend fun submitFeedback(
    submitHandle: Ref.ObjectRef<suspend (AppFeedbackEntity) -> Unit>,
    stateDelegate: MutableState<AppFeedbackEntity>,
) {
    submitHandle.element(stateDelegate.value)
}
