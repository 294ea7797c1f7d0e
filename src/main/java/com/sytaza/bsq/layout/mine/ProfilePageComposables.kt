package com.sytaza.bsq.layout.mine

import androidx.compose.runtime.Composable

/**
 * Each val holds one shared lambda instance, so passing it never hands Compose a new object. The
 * numbers do not match: profileLambda2 through profileLambda9 call ProfilePageLambda7 through
 * ProfilePageLambda14.
 */
internal val profileLambda1: @Composable () -> Unit = { ProfileBackIcon() }
internal val profileLambda2: @Composable () -> Unit = { ProfileBindPhoneText() }
internal val profileLambda3: @Composable () -> Unit = { ProfilePhoneHint() }
internal val profileLambda4: @Composable () -> Unit = { ProfileGenderLabel() }
internal val profileLambda5: @Composable () -> Unit = { ProfileGenderHint() }
internal val profileLambda6: @Composable () -> Unit = { ProfileBirthdayLabel() }
internal val profileLambda7: @Composable () -> Unit = { ProfileBirthdayHint() }
internal val profileLambda8: @Composable () -> Unit = { ProfileDateIcon() }
internal val profileLambda9: @Composable () -> Unit = { ProfileDateText() }
/**
 * From here the mapping restarts, so profileLambda10 through profileLambda14 call
 * ProfilePageLambda2 through ProfilePageLambda6.
 */
internal val profileLambda10: @Composable () -> Unit = { ProfileNicknameLabel() }
internal val profileLambda11: @Composable () -> Unit = { ProfileNicknameHint() }
internal val profileLambda12: @Composable () -> Unit = { ProfileInviteCodeLabel() }
internal val profileLambda13: @Composable () -> Unit = { ProfileInviteCodeOptionalHint() }
internal val profileLambda14: @Composable () -> Unit = { ProfileInviteCodeTitle() }
