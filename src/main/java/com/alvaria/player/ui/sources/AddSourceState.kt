package com.alvaria.player.ui.sources

import android.net.Uri

data class AddSourceState(
    val mode: AddMode = AddMode.URL,
    val name: String = "",
    val url: String = "https://",
    val fileUri: Uri? = null,
    val fileName: String? = null,
    val server: String = "https://",
    val username: String = "",
    val password: String = "",
    val epgUrl: String = "",
    val epgEnabled: Boolean = true,
    val loading: Boolean = false,
    val error: String? = null,
    val editId: Long = -1L,
    val m3uWithCredentials: Boolean = false,
    /** Faux tant que la source en cours d'édition n'est pas chargée
     *  (évite d'activer la sauvegarde avec des champs vides). */
    val loaded: Boolean = true,
) {
    /**
     * -1 means a new source.
     */
    val isEdit get() = editId >= 0
    // Signalement UI des adresses en http://.
    val insecure get() = when (mode) {
        AddMode.URL -> url.trim().startsWith("http://", ignoreCase = true)
        AddMode.XTREAM -> server.trim().startsWith("http://", ignoreCase = true)
        AddMode.FILE -> false
    } || epgUrl.trim().startsWith("http://", ignoreCase = true)
    // Saisie minimale : plus que le seul préfixe de schéma, et identifiants si requis.
    val canSubmit get() = !loading && loaded && when (mode) {
        AddMode.URL -> url.trim().let { it.length > 8 && it.contains("://") } &&
            (!m3uWithCredentials || (username.isNotBlank() && password.isNotEmpty()))
        // When editing, submitting does not require a newly picked file.
        AddMode.FILE -> fileUri != null || isEdit
        AddMode.XTREAM -> server.trim().length > 8 && username.isNotBlank() && password.isNotEmpty()
    }

    // Ne montre ni URL ni identifiants.
    override fun toString() = "AddSourceState(mode=$mode, edit=$editId, loading=$loading)"
}
