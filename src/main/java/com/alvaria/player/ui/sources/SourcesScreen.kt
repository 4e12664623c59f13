/*
 * Shows the user's playlist sources as cards, with a loader, an empty state and a floating add
 * button, and sends each user action either to a navigation callback or to SourcesViewModel.
 * SourcesScreen collects three state flows from the view model: the source list, per-source
 * progress text, and the ids whose guide is loading. It also collects a message stream that feeds
 * a snackbar. The rename, delete and guide dialogs each depend on a nullable target: a card chip
 * sets it, the dialog shows while it is non-null, and confirm or dismiss clears it. SourceCard
 * draws one source and uses ActionChip and Counter for its buttons and totals.
 */
package com.alvaria.player.ui.sources

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.ui.activation.LocalManagedMode
import com.alvaria.player.ui.components.FullScreenLoading
import com.alvaria.player.ui.design.FriendlyEmptyState
import com.alvaria.player.ui.design.PrimaryButton
import com.alvaria.player.ui.design.ScreenHeader
import com.alvaria.player.ui.design.SoftCard
import com.alvaria.player.ui.design.bouncyClick
import java.text.DateFormat
import java.util.Date

@Composable
fun SourcesScreen(
    onOpenSource: (Long) -> Unit,
    onAddSource: () -> Unit,
    onEditSource: (Long) -> Unit,
    onBack: (() -> Unit)? = null,
    viewModel: SourcesViewModel = hiltViewModel(),
) {
    // A null list shows the full-screen loader, while an empty list shows the empty state, so the
    // two are kept distinct.
    val sources by viewModel.sources.collectAsStateWithLifecycle()
    // Map keyed by source id. A present entry means that source is busy, and its text replaces the
    // card's counters and dates.
    val progressBySource by viewModel.progress.collectAsStateWithLifecycle()
    // Checked with `in` per card, so a source can show its guide-loading line while another source
    // refreshes.
    val epgLoading by viewModel.epgLoading.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Plain remember, unlike the saveable rename text, so an open dialog is dropped if the
    // activity is recreated.
    var renameTarget by remember { mutableStateOf<SourceEntity?>(null) }
    var deleteTarget by remember { mutableStateOf<SourceEntity?>(null) }
    var epgTarget by remember { mutableStateOf<SourceEntity?>(null) }

    // Keyed on Unit, so collection starts once and lasts as long as the screen is composed.
    // showSnackbar suspends until the current snackbar leaves, so messages show one after another.
    LaunchedEffect(Unit) {
        viewModel.messages.collect { message -> snackbar.showSnackbar(message) }
    }

    Box(Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize()) {
        ScreenHeader(
            title = "Mes listes de lecture",
            subtitle = "Vos chaînes, films et séries viennent de ces listes",
            onBack = onBack,
        )
        // The null branch must come first. isNullOrEmpty is also true for null, so reversing the
        // order would show the empty state instead of the loader.
        when {
            sources == null -> FullScreenLoading()
            sources.isNullOrEmpty() -> FriendlyEmptyState(
                icon = Icons.Outlined.LiveTv,
                title = "Aucune liste",
                body = "Ajoutez la liste fournie par votre fournisseur : un lien M3U, un fichier, ou un accès Xtream (serveur, identifiant, mot de passe).",
                actionTitle = "Ajouter une liste",
                onAction = onAddSource,
            )
            else -> LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = 120.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // orEmpty is needed because a delegated property cannot be smart-cast to non-null.
                // Keys come from ids, so each id must be unique, and a card keeps its place when
                // others change.
                items(sources.orEmpty(), key = { it.id }) { source ->
                    SourceCard(
                        entity = source,
                        progress = progressBySource[source.id],
                        epgLoading = source.id in epgLoading,
                        onOpen = { onOpenSource(source.id) },
                        onRefresh = { viewModel.refresh(source.id) },
                        onEdit = { onEditSource(source.id) },
                        onRename = { renameTarget = source },
                        onEpg = { epgTarget = source },
                        onDelete = { deleteTarget = source },
                    )
                }
            }
        }
        }

        // Bouton d'ajout affiché seulement s'il y a déjà des listes (l'état vide a le sien)
        // et hors mode géré.
        if (!sources.isNullOrEmpty() && !LocalManagedMode.current) {
            // Drawn over the list inside the Box. The list's 120 dp bottom padding lets the last
            // card scroll clear of this button.
            PrimaryButton(
                text = "Ajouter une liste",
                onClick = onAddSource,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(20.dp),
                icon = Icons.Filled.Add,
            )
        }
        // Lifted 96 dp so a message appears above the add button rather than covering it.
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 96.dp),
        )
    }

    // newName starts from the source's current name each time the dialog opens, because the state
    // leaves composition when the target is cleared. Save stays disabled while the text is blank,
    // but the text is passed on untrimmed.
    renameTarget?.let { source ->
        var newName by rememberSaveable { mutableStateOf(source.name) }
        AlertDialog(
            onDismissRequest = { renameTarget = null },
            title = { Text("Renommer la liste", style = MaterialTheme.typography.headlineSmall) },
            text = {
                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    textStyle = MaterialTheme.typography.bodyLarge,
                    label = { Text("Nom affiché") },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.rename(source.id, newName)
                        renameTarget = null
                    },
                    enabled = newName.isNotBlank(),
                ) { Text("Enregistrer", style = MaterialTheme.typography.titleMedium) }
            },
            dismissButton = {
                TextButton(onClick = { renameTarget = null }) {
                    Text("Annuler", style = MaterialTheme.typography.titleMedium)
                }
            },
        )
    }

    // Confirm calls delete and closes the dialog at once. The screen offers no undo, and the
    // listed data removal is left to the view model.
    deleteTarget?.let { source ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text("Supprimer « ${source.name} » ?", style = MaterialTheme.typography.headlineSmall) },
            text = { Text("Les favoris, l'historique et les préférences associés seront également supprimés.", style = MaterialTheme.typography.bodyLarge) },
            confirmButton = {
                TextButton(onClick = { viewModel.delete(source.id); deleteTarget = null }) {
                    Text("Supprimer", style = MaterialTheme.typography.titleMedium)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) {
                    Text("Annuler", style = MaterialTheme.typography.titleMedium)
                }
            },
        )
    }

    // The dialog owns its own form state and reports closing only through onDismiss.
    epgTarget?.let { source ->
        EpgDialog(source = source, viewModel = viewModel, onDismiss = { epgTarget = null })
    }
}

/**
 * Edits two guide settings for one source: whether the guide is shown and an optional file
 * address. The switch starts from source.epgEnabled. The address starts empty and is then filled
 * by a suspend lookup through the view model. Nothing is written until Save; Cancel or dismissing
 * discards both edits.
 */
@Composable
private fun EpgDialog(
    source: SourceEntity,
    viewModel: SourcesViewModel,
    onDismiss: () -> Unit,
) {
    var url by rememberSaveable { mutableStateOf("") }
    var enabled by rememberSaveable { mutableStateOf(source.epgEnabled) }
    // Runs when the dialog enters composition or the source changes. A null result becomes an
    // empty field. The result replaces whatever the field holds at that moment, including text
    // typed before the lookup returns.
    LaunchedEffect(source.id) { url = viewModel.currentEpgUrl(source).orEmpty() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Guide des programmes", style = MaterialTheme.typography.headlineSmall) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(Modifier.heightIn(min = 56.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Afficher le guide",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Switch(checked = enabled, onCheckedChange = { enabled = it })
                }
                // Disabled while the switch is off, but its text is kept and still saved with the
                // flag.
                OutlinedTextField(
                    value = url,
                    onValueChange = { url = it },
                    label = { Text("Adresse du fichier (optionnel)", style = MaterialTheme.typography.bodyLarge) },
                    placeholder = { Text("https://…") },
                    enabled = enabled,
                )
                // Explains what an empty address means, and the wording depends on whether the
                // source is Xtream or a playlist.
                Text(
                    if (source.type == SourceType.XTREAM) {
                        "Laissez vide pour utiliser le guide de votre fournisseur."
                    } else {
                        "Laissez vide pour utiliser le guide indiqué dans la liste, s'il existe."
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                // The address goes over exactly as typed, so an empty string reaches the view
                // model unchanged. The view model's own scope runs the write, so closing the dialog
                // right after does not cancel it.
                viewModel.updateEpg(source.id, url, enabled, true)
                onDismiss()
            }) { Text("Enregistrer", style = MaterialTheme.typography.titleMedium) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Annuler", style = MaterialTheme.typography.titleMedium)
            }
        },
    )
}

/**
 * Draws one source. While progress is non-null, the counters, dates and error are replaced by the
 * progress text and a bar, and Open, Update and Modify are disabled. Rename, Guide and Delete stay
 * usable during progress. Managed sources hide Modify, Rename and Delete.
 */
@Composable
internal fun SourceCard(
    entity: SourceEntity,
    progress: String?,
    epgLoading: Boolean,
    onOpen: () -> Unit,
    onRefresh: () -> Unit,
    onEdit: () -> Unit,
    onRename: () -> Unit,
    onEpg: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SoftCard(
        modifier
            .widthIn(max = 720.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                // Both this when and the one for kind below are exhaustive over SourceType, so a
                // new type needs a branch in each.
                Icon(
                    imageVector = when (entity.type) {
                        SourceType.M3U_URL -> Icons.Filled.Link
                        SourceType.M3U_FILE -> Icons.Filled.Folder
                        SourceType.XTREAM -> Icons.Filled.Dns
                    },
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(entity.name, style = MaterialTheme.typography.titleLarge)
                val kind = when (entity.type) {
                    SourceType.M3U_URL -> "Lien M3U"
                    SourceType.M3U_FILE -> "Fichier"
                    SourceType.XTREAM -> "Accès Xtream"
                }
                // File sources never show a host. listOfNotNull drops a null host, so the line
                // reads either the kind alone or the kind and host joined by " · ".
                val host = entity.displayHost.takeIf { entity.type != SourceType.M3U_FILE }
                Text(listOfNotNull(kind, host).joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Spacer(Modifier.height(16.dp))
        if (progress != null) {
            Text(progress, Modifier.fillMaxWidth(), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(8.dp))
            // No progress value is given, so the bar is indeterminate and only the text reports
            // how far the work has gone.
            LinearProgressIndicator(Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(50)))
        } else {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                Counter("Chaînes", entity.liveCount)
                Counter("Films", entity.movieCount)
                Counter("Séries", entity.seriesCount)
            }
            // Only the lines whose values are present are shown, in this order. Both timestamps
            // are read as epoch milliseconds through Date(Long) and formatted in the device's
            // default locale.
            listOfNotNull(
                entity.lastRefreshAt?.let { "Mise à jour le ${DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(Date(it))}" },
                entity.expiresAt?.let { "Abonnement valable jusqu'au ${DateFormat.getDateInstance(DateFormat.LONG).format(Date(it))}" },
                if (epgLoading) "Chargement du guide des programmes…" else null,
            ).forEach {
                Text(it, Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
            // Shown in the error colour below the info lines, and only when no progress is
            // running.
            entity.lastError?.let {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = it,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        // Opening a source is blocked while it is refreshing, so its data is not browsed
        // mid-update.
        PrimaryButton("Ouvrir", onOpen, Modifier.fillMaxWidth(), Icons.Filled.PlayArrow, enabled = progress == null)
        Spacer(Modifier.height(12.dp))
        // Le libellé s'affiche toujours sous l'icône.
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Disabled during progress, so a second refresh cannot be started for a busy source.
            ActionChip("Mettre à jour", Icons.Filled.Refresh, onRefresh, enabled = progress == null)
            // Une liste gérée ne se modifie, ne se renomme ni ne se supprime ici.
            if (!entity.isManaged) {
                ActionChip("Modifier", Icons.Filled.Edit, onEdit, enabled = progress == null)
                ActionChip("Renommer", Icons.Filled.TextFields, onRename)
            }
            ActionChip("Guide TV", Icons.Filled.Schedule, onEpg)
            // Placed last and marked danger so it gets the error colour.
            if (!entity.isManaged) ActionChip("Supprimer", Icons.Filled.Delete, onDelete, danger = true)
        }
    }
}

/**
 * Draws a rounded tile with an icon above its label. Enabled and danger only change the colour
 * here, and clicking is handled by bouncyClick. The clip comes before background so the fill is
 * rounded, and padding comes after the click modifier so the padded area is tappable too.
 */
@Composable
private fun ActionChip(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean = true,
    danger: Boolean = false,
) {
    // Disabled wins over danger, so a disabled danger chip is grey, not red. Disabled chips use
    // 38% alpha.
    val color = when {
        !enabled -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        danger -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.onSurface
    }
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .bouncyClick(onClick = onClick, enabled = enabled, onClickLabel = label)
            .widthIn(min = 92.dp)
            .heightIn(min = 72.dp)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null because the label Text beside the icon already names the
        // action, and the same label is passed as onClickLabel.
        Icon(imageVector = icon, contentDescription = null, tint = color)
        Spacer(Modifier.height(4.dp))
        Text(
            text = label,
            color = color,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Shows one total as a large number above its label. The value is printed without any formatting,
 * so zero shows as "0".
 */
@Composable
private fun Counter(label: String, value: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value.toString(), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineSmall)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}
