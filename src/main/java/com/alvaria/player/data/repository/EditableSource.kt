package com.alvaria.player.data.repository

import com.alvaria.player.data.model.SourceType

/**
 * The editable fields of a source.
 */
data class EditableSource(
    val id: Long,
    val name: String,
    val type: SourceType,
    val url: String?,
    val fileUri: String? = null,
    val server: String?,
    val username: String?,
    val password: String?,
    val epgUrl: String?,
    val epgEnabled: Boolean,
) {
    // Leaves out the connection details and credentials.
    override fun toString(): String = "EditableSource(id=$id, name=$name, type=$type)"
}
