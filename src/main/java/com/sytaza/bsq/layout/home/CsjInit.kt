/*
 * Invokes whatever callback the shared reference holds at call time.
 */
package com.sytaza.bsq.layout.home

import kotlin.jvm.internal.Ref

suspend fun runCsjInit(csjInit: Ref.ObjectRef<() -> Unit>) {
    csjInit.element.invoke()
}
