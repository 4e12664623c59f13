/*
 * Backs a sources screen by exposing the repository's source list as state, forwarding its
 * progress and guide-loading flows, and running each user action as a repository call in
 * viewModelScope. Outcomes come back as one-off text messages on a shared flow. A guide update
 * saves its settings first, then can resolve the guide URL and fetch it.
 */
package com.alvaria.player.ui.sources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.repository.EpgRepository
import com.alvaria.player.data.repository.SourceRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SourcesViewModel @Inject constructor(
    private val repository: SourceRepository,
    private val epg: EpgRepository,
) : ViewModel() {

    /**
     * Null means the list has not loaded yet, unlike an empty list. The upstream stays collected
     * for 5 seconds after the last subscriber leaves.
     */
    val sources: StateFlow<List<SourceEntity>?> =
        repository.sources.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val progress = repository.progress

    /** Sources currently fetching their guide. */
    val epgLoading = epg.loading

    /**
     * There is no replay, so messages emitted with no collector are lost. Up to 4 messages are
     * buffered before emit suspends.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages

    fun refresh(id: Long) = viewModelScope.launch {
        repository.refresh(id)
            .onSuccess { _messages.emit("Source mise à jour") }
            .onFailure { _messages.emit(it.message ?: "Échec de la mise à jour") }
    }

    fun rename(id: Long, name: String) = viewModelScope.launch {
        // Blank names are ignored and produce no message.
        if (name.isNotBlank()) repository.rename(id, name)
    }

    fun delete(id: Long) = viewModelScope.launch {
        repository.delete(id)
        _messages.emit("Source supprimée")
    }

    /** Saves the guide settings and, when asked, fetches it right away. */
    fun updateEpg(id: Long, url: String?, enabled: Boolean, refreshNow: Boolean) =
        viewModelScope.launch {
            // A blank URL is stored as null.
            repository.setEpg(id, url?.ifBlank { null }, enabled)
            // The settings stay saved even when no fetch follows. A disabled guide is never
            // fetched.
            if (!refreshNow || !enabled) return@launch
            // An unknown id ends the action without a message.
            val source = repository.get(id) ?: return@launch
            val epgUrl = repository.epgUrlFor(source)
            if (epgUrl == null) {
                _messages.emit("Aucune URL de guide pour cette source")
                return@launch
            }
            // A count of zero gets its own message, separate from a failure.
            epg.refresh(id, epgUrl)
                .onSuccess { count ->
                    _messages.emit(
                        if (count > 0) "Guide chargé : $count programmes"
                        else "Aucun programme correspondant aux chaînes",
                    )
                }
                .onFailure { _messages.emit("Échec du chargement du guide") }
        }

    /** The guide URL for [source], null when it has none or it can't be read. */
    suspend fun currentEpgUrl(source: SourceEntity): String? =
        runCatching { if (source.encryptedEpgUrl != null) repository.epgUrlFor(source) else null }
            .getOrNull()
}
