/*
 * Binds a SettingsViewModel as a one-Boolean function that forwards the value to setFrenchOnly.
 */
package com.alvaria.player.ui.settings

import kotlin.jvm.internal.AdaptedFunctionReference

class SetFrenchOnlyReference(receiver: Any?) : AdaptedFunctionReference(1, receiver, SettingsViewModel::class.java, "setFrenchOnly", "setFrenchOnly(Z)Lkotlinx/coroutines/Job;", 8), (Boolean) -> Any? {
    /**
     * The Job that setFrenchOnly returns is discarded; invoke yields Unit.
     */
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setFrenchOnly(p1)
    }
}
