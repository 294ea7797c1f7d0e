package com.sytaza.bsq

import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (./build.sh -Dtest=Start): the app under Robolectric from its
 * launcher, with a PNG of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val host = AppHost()
    private val compose = AppHost.composeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun run() {
        host.launch(compose, File("target/screens"))
    }
}
