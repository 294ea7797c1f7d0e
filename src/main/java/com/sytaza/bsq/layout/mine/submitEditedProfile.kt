/*
 * Passes the current value of the edited profile state to the suspending update callback.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.runtime.MutableState

import com.sytaza.bsq.api.UserPrincipalEntity

suspend fun submitEditedProfile(
    onUpdate: suspend (userEntity: UserPrincipalEntity) -> Unit,
    profile: MutableState<UserPrincipalEntity>
) {
    onUpdate.invoke(profile.value)
}
