/*
 * Moves login credentials between query parameters and separate fields for playlist URLs, using
 * OkHttp's URL parsing. split finds the credential keys present and returns the URL without them,
 * together with their values. It returns null when the URL does not parse or either credential is
 * missing. join reverses this, writing username and password first under exactly those names and
 * then re-adding the other parameters in their original order.
 */
package com.alvaria.player.data.m3u

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object M3uUrlCredentials {
    private val userKeys = listOf("username", "user")
    private val passwordKeys = listOf("password", "pass")

    fun split(url: String): M3uUrlParts? {
        val parsed = url.trim().toHttpUrlOrNull() ?: return null
        // username is checked before user; a parameter present without a value still counts and
        // yields an empty string.
        val usernameKey = userKeys.firstOrNull { parsed.queryParameter(it) != null } ?: return null
        val passwordKey = passwordKeys.firstOrNull { parsed.queryParameter(it) != null } ?: return null
        // Only the chosen keys are removed, so if both user and username are present, user stays
        // in the base URL.
        val cleaned = parsed.newBuilder()
            .removeAllQueryParameters(usernameKey)
            .removeAllQueryParameters(passwordKey)
            .build()
            .toString()
        return M3uUrlParts(
            baseUrl = cleaned,
            username = parsed.queryParameter(usernameKey).orEmpty(),
            password = parsed.queryParameter(passwordKey).orEmpty(),
        )
    }

    fun join(baseUrl: String, username: String, password: String): String {
        // An unparseable URL throws IllegalArgumentException instead of returning null.
        val parsed = baseUrl.trim().toHttpUrlOrNull()
            ?: throw IllegalArgumentException("Adresse invalide")
        // The query is cleared so that the credentials come first; the username is trimmed, but
        // the password is added exactly as given.
        val builder = parsed.newBuilder().query(null)
        builder.addQueryParameter("username", username.trim())
        builder.addQueryParameter("password", password)
        for (index in 0 until parsed.querySize) {
            val name = parsed.queryParameterName(index)
            if (name !in userKeys && name !in passwordKeys) {
                builder.addQueryParameter(name, parsed.queryParameterValue(index))
            }
        }
        return builder.build().toString()
    }
}
