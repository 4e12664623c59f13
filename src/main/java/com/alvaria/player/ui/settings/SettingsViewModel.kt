/*
 * Backs the settings screen: exposes current settings, activation state, saved sources and device
 * identity, and forwards each user change to SettingsRepository. Reads come out as StateFlows, and
 * writes are launched on viewModelScope, so unfinished ones are cancelled when the view model is
 * cleared.
 */
package com.alvaria.player.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvaria.player.core.device.DeviceIdentity
import com.alvaria.player.core.device.DeviceIdentityProvider
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.prefs.AppSettings
import com.alvaria.player.data.prefs.AspectMode
import com.alvaria.player.data.prefs.LiveFormat
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.prefs.ThemeMode
import com.alvaria.player.data.provisioning.ActivationState
import com.alvaria.player.data.provisioning.ProvisioningRepository
import com.alvaria.player.data.repository.SourceRepository
import com.alvaria.player.data.update.UpdateChecker
import com.alvaria.player.data.update.UpdateInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val repo: SettingsRepository,
    sourceRepository: SourceRepository,
    deviceIdentity: DeviceIdentityProvider,
    private val provisioning: ProvisioningRepository,
    private val updates: UpdateChecker,
) : ViewModel() {
    /** Whether provisioning is enabled, read once at construction. */
    val managed: Boolean = provisioning.enabled
    /** Live activation state. */
    val activation: StateFlow<ActivationState> = provisioning.state

    val settings: StateFlow<AppSettings> = repo.settings

    /**
     * WhileSubscribed(5_000) keeps the upstream collection running for 5 seconds after the last
     * collector leaves, so a brief gap does not restart it; collectors see an empty list until the
     * first emission.
     */
    val sources: StateFlow<List<SourceEntity>> = sourceRepository.sources
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Read once at construction and never refreshed.
     */
    val device: DeviceIdentity = deviceIdentity.identity

    /**
     * Suspends in the caller's coroutine, so the caller's scope, not viewModelScope, decides
     * cancellation.
     */
    suspend fun checkUpdate(): UpdateInfo? = updates.check()

    /**
     * Unlike the setters, no coroutine is launched here; the call is handed straight to the
     * provisioning repository.
     */
    fun checkActivation() = provisioning.checkInBackground()

    /**
     * Each setter returns the launched Job, which callers may ignore.
     */
    fun setUserAgent(v: String) = viewModelScope.launch { repo.setUserAgent(v) }
    fun setBuffer(v: Int) = viewModelScope.launch { repo.setBufferSeconds(v) }
    fun setTheme(v: ThemeMode) = viewModelScope.launch { repo.setThemeMode(v) }
    fun setDynamic(v: Boolean) = viewModelScope.launch { repo.setDynamicColor(v) }
    fun setAspect(v: AspectMode) = viewModelScope.launch { repo.setAspectMode(v) }
    fun setLiveFormat(v: LiveFormat) = viewModelScope.launch { repo.setLiveFormat(v) }
    fun setAutoReconnect(v: Boolean) = viewModelScope.launch { repo.setAutoReconnect(v) }
    fun setEpgOnStart(v: Boolean) = viewModelScope.launch { repo.setRefreshEpgOnStart(v) }
    fun setFrenchOnly(v: Boolean) =
        viewModelScope.launch { repo.setFrenchOnly(v) }
    /**
     * A null value is passed to the repository unchanged.
     */
    fun setTmdbKey(v: String?) = viewModelScope.launch { repo.setTmdbKey(v) }
}
