/*
 * Binds a SettingsViewModel as a one-String function that forwards the text to setTmdbKey.
 */
package com.alvaria.player.ui.settings

import kotlin.jvm.internal.AdaptedFunctionReference

class SetTmdbKeyReference(receiver: Any?) : AdaptedFunctionReference(1, receiver, SettingsViewModel::class.java, "setTmdbKey", "setTmdbKey(Ljava/lang/String;)Lkotlinx/coroutines/Job;", 8), (String) -> Any? {
    /**
     * The Job that setTmdbKey returns is discarded; invoke yields Unit.
     */
    override fun invoke(p1: String) {
        (this.receiver as SettingsViewModel).setTmdbKey(p1)
    }
}
