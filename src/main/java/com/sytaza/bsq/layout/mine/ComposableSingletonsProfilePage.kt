package com.sytaza.bsq.layout.mine

import androidx.compose.runtime.Composable

/**
 * Each val holds one shared lambda instance, so passing it never hands Compose a new object. The
 * numbers do not match: profileLambda2 through profileLambda9 call ProfilePageLambda7 through
 * ProfilePageLambda14.
 */
internal val profileLambda1: @Composable () -> Unit = { ProfilePageLambda1() }
internal val profileLambda2: @Composable () -> Unit = { ProfilePageLambda7() }
internal val profileLambda3: @Composable () -> Unit = { ProfilePageLambda8() }
internal val profileLambda4: @Composable () -> Unit = { ProfilePageLambda9() }
internal val profileLambda5: @Composable () -> Unit = { ProfilePageLambda10() }
internal val profileLambda6: @Composable () -> Unit = { ProfilePageLambda11() }
internal val profileLambda7: @Composable () -> Unit = { ProfilePageLambda12() }
internal val profileLambda8: @Composable () -> Unit = { ProfilePageLambda13() }
internal val profileLambda9: @Composable () -> Unit = { ProfilePageLambda14() }
/**
 * From here the mapping restarts, so profileLambda10 through profileLambda14 call
 * ProfilePageLambda2 through ProfilePageLambda6.
 */
internal val profileLambda10: @Composable () -> Unit = { ProfilePageLambda2() }
internal val profileLambda11: @Composable () -> Unit = { ProfilePageLambda3() }
internal val profileLambda12: @Composable () -> Unit = { ProfilePageLambda4() }
internal val profileLambda13: @Composable () -> Unit = { ProfilePageLambda5() }
internal val profileLambda14: @Composable () -> Unit = { ProfilePageLambda6() }
