package com.alvaria.player.data.xtream

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** [JsonElement] as its string form, or null for JSON null / non-primitive values. */
internal fun JsonElement.primitiveContent(): String? =
    (this as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content

/** String value of [key], or null when absent, JSON-null, empty, or the literal "null". */
internal fun JsonObject.str(key: String): String? =
    this[key]?.primitiveContent()?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

/** Integer value of [key]: accepts numbers, numeric strings, and decimal values (truncated). */
internal fun JsonObject.long_(key: String): Long? {
    val s = str(key) ?: return null
    // Whole numbers parse directly; a decimal such as "12.9" falls back to Double and truncates
    // toward zero, giving 12.
    return s.toLongOrNull() ?: s.toDoubleOrNull()?.toLong()
}

/** Like [long_] narrowed to Int, additionally mapping "true"/"false" (any case) to 1/0. */
internal fun JsonObject.int_(key: String): Int? = long_(key)?.toInt() ?: str(key)?.let {
    // Reached only when no number was found, so "True" gives 1 and "yes" gives null.
    when {
        it.equals("true", ignoreCase = true) -> 1
        it.equals("false", ignoreCase = true) -> 0
        else -> null
    }
}

internal fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject

/**
 * Reads a list-ish field that may arrive as a JSON array or a single primitive value.
 * Returns the non-blank trimmed entries.
 */
internal fun JsonObject.strings(key: String): List<String> {
    val el = this[key] ?: return emptyList()
    // A lone primitive becomes a one-item list; JSON null or a nested object gives an empty list.
    return when (el) {
        is JsonArray -> el.mapNotNull { it.primitiveContent()?.trim()?.takeIf(String::isNotEmpty) }
        else -> listOfNotNull(el.primitiveContent()?.trim()?.takeIf(String::isNotEmpty))
    }
}
