/*
 * Models four outcomes; only Active and Expired carry the payload and its expiry date.
 */
package com.alvaria.player.data.provisioning

import java.time.LocalDate

/** Result of evaluating a device payload. */
sealed interface Evaluation {
    /**
     * The expiry may be null here, while Expired always has one.
     */
    data class Active(val payload: DevicePayload, val expires: LocalDate?) : Evaluation
    data class Expired(val payload: DevicePayload, val expires: LocalDate) : Evaluation
    data object NotFound : Evaluation
    data object Invalid : Evaluation
}
