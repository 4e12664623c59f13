/*
 * Builds the settings screen as one scrolling column of titled cards, with SettingsViewModel
 * supplying settings, sources and activation state as lifecycle-aware state. Most edits go
 * straight back through a view model setter. Switches and pill selectors show only what the
 * settings flow holds. The buffer slider and the TMDB key field keep a local draft instead,
 * written only on release or on Enregistrer. Opening or adding a source is left to the three
 * navigation callbacks, and small private composables give sections, labels, hints and switch rows
 * one shared layout.
 */
package com.alvaria.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alvaria.player.data.prefs.AppSettings
import com.alvaria.player.data.prefs.AspectMode
import com.alvaria.player.data.prefs.LiveFormat
import com.alvaria.player.data.prefs.ThemeMode
import com.alvaria.player.data.provisioning.ActivationState
import com.alvaria.player.ui.design.PillOption
import com.alvaria.player.ui.design.PillSelector
import com.alvaria.player.ui.design.PrimaryButton
import com.alvaria.player.ui.design.ScreenHeader
import com.alvaria.player.ui.design.SectionTitle
import com.alvaria.player.ui.design.SoftCard
import kotlinx.coroutines.launch

/**
 * Réglages : apparence, lecture, contenus, listes, activation de l'appareil et mise à jour.
 * Chaque changement est écrit tout de suite par SettingsViewModel.
 */
@Composable
fun SettingsScreen(
    onEditSource: (Long) -> Unit,
    onAddSource: () -> Unit,
    onOpenSources: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the screen's lifecycle is at least STARTED,
    // and each new value recomposes the screen.
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val sources by viewModel.sources.collectAsStateWithLifecycle()
    val activation by viewModel.activation.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This scope belongs to the composition, so an update check launched from it is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Re-read on every resume, so a change made in the system settings shows on return.
    var notificationsOn by remember { mutableStateOf(true) }
    // Keyed on Unit, the effect is set up once and its block runs on every ON_RESUME. The state
    // starts at true, so the notification hint stays hidden until the first read.
    LifecycleResumeEffect(Unit) {
        notificationsOn = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // The block must end in a pause-or-dispose result, and the one given here is built by
        // NotificationLineOnPauseOrDispose from this effect scope.
        NotificationLineOnPauseOrDispose(this)
    }
    // The slider moves locally and writes once on release.
    var buffer by remember(settings.bufferSeconds) { mutableFloatStateOf(settings.bufferSeconds.toFloat()) }
    // This is the draft API key being typed. rememberSaveable keeps it across configuration
    // changes, and the field is not shown at all once a key is stored.
    var tmdbKey by rememberSaveable { mutableStateOf("") }

    // Padding placed after verticalScroll applies inside the scrolled content, so the last card
    // clears the bottom edge when scrolled to the end.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(bottom = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ScreenHeader(title = "Réglages")

        Section("Apparence") {
            Label("Thème")
            // Options come from ThemeMode.entries and the selection is the stored mode's ordinal,
            // so pill i maps back to entries[i] in both directions.
            PillSelector(
                options = ThemeMode.entries.map { PillOption(it.label) },
                selectedIndex = settings.themeMode.ordinal,
                onSelect = { viewModel.setTheme(ThemeMode.entries[it]) },
            )
            SwitchLine("Couleurs du fond d'écran", settings.dynamicColor, SetDynamicReference(viewModel))
        }

        Section("Lecture") {
            Label("Format d'image")
            PillSelector(
                options = AspectMode.entries.map { PillOption(it.label) },
                selectedIndex = settings.aspectMode.ordinal,
                onSelect = { viewModel.setAspect(AspectMode.entries[it]) },
            )
            Label("Format des chaînes en direct")
            PillSelector(
                options = LiveFormat.entries.map { PillOption(it.label) },
                selectedIndex = settings.liveFormat.ordinal,
                onSelect = { viewModel.setLiveFormat(LiveFormat.entries[it]) },
            )
            Label("Identifiant du lecteur (user agent)")
            // Presets are matched by value, and indexOfFirst gives -1 when the stored user agent
            // equals no preset. Choosing a pill stores that preset's value, not its label.
            PillSelector(
                options = AppSettings.USER_AGENT_PRESETS.map { PillOption(it.label) },
                selectedIndex = AppSettings.USER_AGENT_PRESETS.indexOfFirst { it.value == settings.userAgent },
                onSelect = { viewModel.setUserAgent(AppSettings.USER_AGENT_PRESETS[it].value) },
            )
            // The label shows the draft truncated: a drag to 12.7 reads 12 s, and 12 is what gets
            // stored.
            Label("Mémoire tampon : ${buffer.toInt()} s")
            // onValueChange only moves the local draft, and onValueChangeFinished writes it once.
            // When the stored bufferSeconds then changes, the remember key resets the draft to
            // that value.
            Slider(
                value = buffer,
                onValueChange = { buffer = it },
                onValueChangeFinished = { viewModel.setBuffer(buffer.toInt()) },
                valueRange = AppSettings.MIN_BUFFER_SECONDS.toFloat()..AppSettings.MAX_BUFFER_SECONDS.toFloat(),
            )
            SwitchLine("Reconnexion automatique", settings.autoReconnect, SetAutoReconnectReference(viewModel))
            // This hint shows only while the last resume found notifications disabled.
            if (!notificationsOn) Hint("Les notifications sont désactivées : les commandes de lecture n'apparaissent pas hors de l'application.")
        }

        Section("Contenus") {
            SwitchLine("Actualiser le guide au démarrage", settings.refreshEpgOnStart, SetEpgOnStartReference(viewModel))
            SwitchLine("Contenus en français uniquement", settings.frenchOnly, SetFrenchOnlyReference(viewModel))
            Label("Clé TMDB (affiches manquantes)")
            // With a key stored, the input is replaced by an erase button, and setTmdbKey(null)
            // clears the key.
            if (settings.hasTmdbKey) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Clé enregistrée", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    TextButton(onClick = { viewModel.setTmdbKey(null) }) { Text("Effacer") }
                }
            } else {
                val setKey = SetTmdbKeyReference(viewModel)
                OutlinedTextField(
                    value = tmdbKey,
                    onValueChange = { tmdbKey = it },
                    label = { Text("Clé API") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The button is enabled only for a non-blank draft. The key is trimmed before
                // saving, so " abc " is stored as "abc", and the draft is emptied right after.
                TextButton(onClick = { setKey(tmdbKey.trim()); tmdbKey = "" }, enabled = tmdbKey.isNotBlank()) {
                    Text("Enregistrer")
                }
            }
        }

        Section("Mes listes") {
            // There is one row per source. Managed sources get no edit button, so only the others
            // can be opened in the editor by id.
            sources.forEach { source ->
                Row(Modifier.heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(source.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    if (!source.isManaged) TextButton(onClick = { onEditSource(source.id) }) { Text("Modifier") }
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onOpenSources) { Text("Gérer les listes") }
                // In managed mode, sources cannot be added from here, while the manage button
                // stays.
                if (!viewModel.managed) TextButton(onClick = onAddSource) { Text("Ajouter") }
            }
        }

        Section("Appareil") {
            // Activation status and the re-check button appear only in managed mode, while the
            // device identifiers below are always shown.
            if (viewModel.managed) {
                Label(
                    when (val state = activation) {
                        ActivationState.Disabled -> "Activation non requise"
                        ActivationState.Checking -> "Vérification de l'activation…"
                        is ActivationState.Unreachable -> "Serveur d'activation injoignable"
                        is ActivationState.NotActivated -> state.message ?: "Appareil non activé"
                        is ActivationState.Expired -> "Activation expirée le ${state.expires}"
                        is ActivationState.Active -> listOfNotNull(
                            "Appareil activé",
                            state.client,
                            state.expires?.let { "jusqu'au $it" },
                        ).joinToString(" · ")
                    },
                )
                // The re-check button calls this object with no argument.
                val recheck = CheckActivationReference(viewModel)
                TextButton(onClick = { recheck() }) { Text("Vérifier à nouveau") }
            }
            Hint("Adresse MAC : ${viewModel.device.macAddress}")
            Hint("Clé de l'appareil : ${viewModel.device.deviceKey}")
            // Each tap launches one checkForUpdate call, with the view model and the current
            // context, in the screen's coroutine scope.
            PrimaryButton(
                "Rechercher une mise à jour",
                { scope.launch { checkForUpdate(viewModel, context) } },
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                Icons.Filled.SystemUpdate,
            )
        }
    }
}

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Width is capped at 720 dp, and the parent's CenterHorizontally centres the narrower column
    // on wide screens.
    Column(Modifier.widthIn(max = 720.dp)) {
        SectionTitle(title)
        // content runs in the card's ColumnScope, so a section's children stack vertically inside
        // the card.
        SoftCard(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), content = content)
    }
}

@Composable
private fun Label(text: String) {
    Text(text, Modifier.padding(top = 8.dp, bottom = 4.dp), style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun Hint(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun SwitchLine(label: String, checked: Boolean, onChange: (Boolean) -> Any?) {
    Row(Modifier.heightIn(min = 56.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        // The switch holds no state of its own: it shows the caller's checked value until the
        // caller passes a new one.
        Switch(checked = checked, onCheckedChange = { onChange(it) })
    }
}
