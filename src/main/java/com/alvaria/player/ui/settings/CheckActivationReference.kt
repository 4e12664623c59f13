/*
 * Binds a SettingsViewModel as a no-argument function that calls its checkActivation when invoked.
 */
package com.alvaria.player.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

class CheckActivationReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, SettingsViewModel::class.java, "checkActivation", "checkActivation()V", 0), () -> Any? {
    /**
     * Casts the stored receiver on each call, so any other receiver type fails here.
     */
    override fun invoke() {
        (this.receiver as SettingsViewModel).checkActivation()
    }
}
