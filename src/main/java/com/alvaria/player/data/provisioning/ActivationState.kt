package com.alvaria.player.data.provisioning

import java.time.LocalDate

/**
 * Result states of the activation check.
 */
sealed interface ActivationState {
    data object Disabled : ActivationState

    /** Check in progress. */
    data object Checking : ActivationState

    /**
     * Only contact details are carried, with no message or expiry.
     */
    data class Unreachable(val contact: Contact?) : ActivationState

    data class NotActivated(
        val contact: Contact?,
        val message: String?,
    ) : ActivationState

    /**
     * The expiry date is required here, while Active may have none.
     */
    data class Expired(
        val expires: LocalDate,
        val contact: Contact?,
        val message: String?,
    ) : ActivationState

    /**
     * Activation held. Carries any `syncErrors` so the UI can show them.
     */
    data class Active(
        val client: String?,
        val expires: LocalDate?,
        val contact: Contact?,
        val syncErrors: List<String> = emptyList(),
    ) : ActivationState
}
