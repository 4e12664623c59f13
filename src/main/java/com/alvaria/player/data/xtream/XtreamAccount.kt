package com.alvaria.player.data.xtream

/**
 * Xtream account information. Everything but [allowedFormats] is nullable because a panel may
 * omit any of these fields.
 *
 * @property status           Account status; null when omitted.
 * @property expiresAtEpochSec Account expiry as unix seconds; null when omitted.
 * @property isTrial          Whether the account is a trial.
 * @property activeConnections Current connection count; null when omitted.
 * @property maxConnections   Allowed connection count; null when omitted.
 * @property allowedFormats   Output formats as reported.
 * @property serverTimezone   Server timezone name; null when omitted.
 */
data class XtreamAccount(
    val status: String?,
    val expiresAtEpochSec: Long?,
    val isTrial: Boolean,
    val activeConnections: Int?,
    val maxConnections: Int?,
    val allowedFormats: List<String>,
    val serverTimezone: String?,
)
