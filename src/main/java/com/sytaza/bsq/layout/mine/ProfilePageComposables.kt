/*
 * Turns each profile-page composable function into a `@Composable () -> Unit` value that calls it
 * with no arguments. Screens can then hand these values straight to slot parameters for labels,
 * hints and icons.
 */
package com.sytaza.bsq.layout.mine

import androidx.compose.runtime.Composable

/**
 * Each val holds one shared lambda instance, so passing it never hands Compose a new object.
 */
internal val profileBackIcon: @Composable () -> Unit = { ProfileBackIcon() }
/**
 * None of these lambdas takes parameters, so each one renders the same way wherever it is placed.
 * Anything that varies must come from the called function itself or from composition locals it
 * reads.
 */
internal val profileBindPhoneText: @Composable () -> Unit = { ProfileBindPhoneText() }
internal val profilePhoneHint: @Composable () -> Unit = { ProfilePhoneHint() }
internal val profileGenderLabel: @Composable () -> Unit = { ProfileGenderLabel() }
internal val profileGenderHint: @Composable () -> Unit = { ProfileGenderHint() }
internal val profileBirthdayLabel: @Composable () -> Unit = { ProfileBirthdayLabel() }
internal val profileBirthdayHint: @Composable () -> Unit = { ProfileBirthdayHint() }
internal val profileDateIcon: @Composable () -> Unit = { ProfileDateIcon() }
internal val profileDateText: @Composable () -> Unit = { ProfileDateText() }
internal val profileNicknameLabel: @Composable () -> Unit = { ProfileNicknameLabel() }
internal val profileNicknameHint: @Composable () -> Unit = { ProfileNicknameHint() }
internal val profileInviteCodeLabel: @Composable () -> Unit = { ProfileInviteCodeLabel() }
internal val profileInviteCodeOptionalHint: @Composable () -> Unit = { ProfileInviteCodeOptionalHint() }
internal val profileInviteCodeTitle: @Composable () -> Unit = { ProfileInviteCodeTitle() }
