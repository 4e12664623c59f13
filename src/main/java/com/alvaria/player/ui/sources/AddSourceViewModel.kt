/*
 * Drives a form that either creates a source or edits an existing one, depending on the editId
 * taken from the navigation route. When editing, init starts loadForEdit, which refills the single
 * state from the repository; otherwise the form is ready at once. The UI changes fields through
 * update and then calls submit. submit takes a snapshot of the state and, in viewModelScope,
 * either rebuilds an EditableSource and updates it or adds a source according to the mode. Success
 * resets the form and emits the id on created; failure keeps the entered values and shows a
 * message.
 */
package com.alvaria.player.ui.sources

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.alvaria.player.data.m3u.M3uUrlCredentials
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.repository.EditableSource
import com.alvaria.player.data.repository.SourceRepository
import com.alvaria.player.ui.navigation.AddSourceRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AddSourceViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: SourceRepository,
) : ViewModel() {

    // Id de la source en modification (valeur négative : création).
    private val editId: Long = savedStateHandle.toRoute<AddSourceRoute>().editId

    // Formulaire unique : valeurs + indicateurs déterminent l'interface.
    private val _state = MutableStateFlow(AddSourceState(editId = editId, loaded = editId < 0))
    val state: StateFlow<AddSourceState> = _state.asStateFlow()

    // Émis avec l'identifiant de la source créée/modifiée.
    private val _created = MutableSharedFlow<Long>(extraBufferCapacity = 1)
    val created: SharedFlow<Long> = _created

    init {
        // Loading runs in a coroutine, so the constructor returns before the form is filled.
        if (editId >= 0) viewModelScope.launch { loadForEdit(editId) }
    }

    // Pré-remplit le formulaire depuis la source existante.
    private suspend fun loadForEdit(id: Long) {
        val source = repository.editable(id)
        // loaded is set to true even on failure so the UI stops waiting; every other field keeps
        // its default value.
        if (source == null) {
            _state.value = _state.value.copy(error = "Source introuvable", loaded = true)
            return
        }
        // The state is rebuilt from scratch rather than copied, so any value already in _state is
        // replaced.
        val base = AddSourceState(
            name = source.name,
            epgUrl = source.epgUrl ?: "",
            epgEnabled = source.epgEnabled,
            editId = id,
            loaded = true,
        )
        _state.value = when (source.type) {
            SourceType.XTREAM -> base.copy(
                mode = AddMode.XTREAM,
                server = source.server ?: "",
                username = source.username ?: "",
                password = source.password ?: "",
            )
            SourceType.M3U_URL -> {
                // Identifiants extraits de l'URL si elle est reconnue : ils sont restitués
                // dans leurs champs dédiés ; sinon l'URL est conservée telle quelle.
                val reconnues = source.url?.let(M3uUrlCredentials::split)
                // When split recognises the URL, the base address goes back into url and the
                // credentials go back into their own fields, matching what submit joins again.
                if (reconnues != null) {
                    base.copy(
                        mode = AddMode.URL,
                        m3uWithCredentials = true,
                        url = reconnues.baseUrl,
                        username = reconnues.username,
                        password = reconnues.password,
                    )
                } else {
                    base.copy(
                        mode = AddMode.URL,
                        url = source.url ?: "",
                    )
                }
            }
            SourceType.M3U_FILE -> base.copy(
                mode = AddMode.FILE,
                fileName = source.fileUri?.let { u -> Uri.parse(u).lastPathSegment?.substringAfterLast('/') }
                    ?: "Fichier actuel",
            )
        }
    }

    // Mutation du formulaire — écarte le message d'erreur.
    fun update(transform: (AddSourceState) -> AddSourceState) {
        // error is cleared after transform runs, so it ends up null even if transform set it.
        _state.value = transform(_state.value).copy(error = null)
    }

    fun submit() {
        val s = _state.value
        // s is the only snapshot used for the whole submission, so edits made after this point are
        // not sent.
        if (!s.canSubmit) return
        _state.value = s.copy(loading = true, error = null)

        viewModelScope.launch {
            val epg = s.epgUrl.trim().takeIf { it.length > 8 }   // ignorer un champ vide/parasite
            val result: Result<Long> = if (s.isEdit) {
                // Modification : mise à jour de la source existante.
                runCatching {
                    // Only URL mode stores a url. With credentials, join puts them back into the
                    // address.
                    val url = when {
                        s.mode != AddMode.URL -> null
                        s.m3uWithCredentials -> M3uUrlCredentials.join(s.url, s.username, s.password)
                        else -> s.url.trim()
                    }
                    EditableSource(
                        id = s.editId,
                        name = s.name,
                        type = when (s.mode) {
                            AddMode.URL -> SourceType.M3U_URL
                            AddMode.FILE -> SourceType.M3U_FILE
                            AddMode.XTREAM -> SourceType.XTREAM
                        },
                        url = url,
                        fileUri = s.fileUri?.toString(),
                        server = s.server.trim(),
                        username = s.username.trim(),
                        password = s.password,
                        epgUrl = epg,
                        epgEnabled = s.epgEnabled,
                    )
                }.fold(
                    onSuccess = { repository.update(it).map { s.editId } },
                    onFailure = { Result.failure(Exception("Adresse invalide")) },
                )
            } else when (s.mode) {
                // L'ajout d'une source saisie via « m3u_plus » détecte les identifiants
                // dans l'URL : si l'import échoue, on réessaie via l'API Xtream et on
                // rattrape donc l'échec en [Result] plutôt qu'un bloc try/catch explicite.
                AddMode.URL -> repository
                    .addM3uUrl(name = s.name.trim(), url = s.url.trim(), epgUrl = epg)
                    .recoverCatching { primaryError ->
                        val credentials = M3uUrlCredentials.split(s.url.trim()) ?: throw primaryError
                        _state.value = _state.value.copy(error = null)
                        // The fallback uses the URL's base as the server and passes true as the
                        // last argument, which is epgEnabled in the Xtream branch below.
                        repository.addXtream(s.name.trim(), credentials.baseUrl, credentials.username, credentials.password, true)
                            .getOrElse {
                                // Les deux essais ont échoué : on signale les DEUX erreurs
                                // pour ne rien perdre de l'information.
                                throw Exception("${primaryError.message}\n\nEssai via l'API Xtream : ${it.message}")
                            }
                    }

                AddMode.FILE -> repository.addM3uFile(name = s.name.trim(), uri = requireNotNull(s.fileUri), epgUrl = epg)
                AddMode.XTREAM -> repository.addXtream(
                    name = s.name.trim(), server = s.server.trim(),
                    username = s.username.trim(), password = s.password, epgEnabled = s.epgEnabled,
                )
            }
            result
                .onSuccess { id ->
                    _state.value = AddSourceState(editId = editId)
                    _created.emit(id)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(loading = false, error = e.message ?: "Erreur inconnue")
                }
        }
    }
}
