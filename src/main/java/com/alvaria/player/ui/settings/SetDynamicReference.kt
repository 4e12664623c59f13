/*
 * Binds a SettingsViewModel as a one-Boolean function that forwards the value to setDynamic.
 */
package com.alvaria.player.ui.settings

import kotlin.jvm.internal.AdaptedFunctionReference

class SetDynamicReference(receiver: Any?) : AdaptedFunctionReference(1, receiver, SettingsViewModel::class.java, "setDynamic", "setDynamic(Z)Lkotlinx/coroutines/Job;", 8), (Boolean) -> Any? {
    /**
     * The Job that setDynamic returns is discarded; invoke yields Unit.
     */
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setDynamic(p1)
    }
}
