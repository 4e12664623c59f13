/*
 * Binds a SettingsViewModel as a one-Boolean function that forwards the value to setAutoReconnect.
 */
package com.alvaria.player.ui.settings

import kotlin.jvm.internal.AdaptedFunctionReference

class SetAutoReconnectReference(receiver: Any?) : AdaptedFunctionReference(1, receiver, SettingsViewModel::class.java, "setAutoReconnect", "setAutoReconnect(Z)Lkotlinx/coroutines/Job;", 8), (Boolean) -> Any? {
    /**
     * The Job that setAutoReconnect returns is discarded; invoke yields Unit.
     */
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setAutoReconnect(p1)
    }
}
