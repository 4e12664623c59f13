/*
 * Binds a SettingsViewModel as a one-Boolean function that forwards the value to setEpgOnStart.
 */
package com.alvaria.player.ui.settings

import kotlin.jvm.internal.AdaptedFunctionReference

class SetEpgOnStartReference(receiver: Any?) : AdaptedFunctionReference(1, receiver, SettingsViewModel::class.java, "setEpgOnStart", "setEpgOnStart(Z)Lkotlinx/coroutines/Job;", 8), (Boolean) -> Any? {
    /**
     * The Job that setEpgOnStart returns is discarded; invoke yields Unit.
     */
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setEpgOnStart(p1)
    }
}
