/*
 * Compose screen for adding a playlist source, or editing an existing one, in one of three modes:
 * URL, file or Xtream. It reads an immutable state from AddSourceViewModel and redraws on every
 * new state. Each user edit goes back through viewModel.update as a copy of the current state, so
 * the view model stays the single owner of the form. The submit button calls viewModel.submit, and
 * each Long the view model emits on its created flow is passed to onCreated. In file mode the
 * system document picker supplies a Uri, and displayName reads its label through the content
 * resolver.
 */
package com.alvaria.player.ui.sources

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alvaria.player.ui.design.PillOption
import com.alvaria.player.ui.design.PillSelector
import com.alvaria.player.ui.design.PrimaryButton
import com.alvaria.player.ui.design.ScreenHeader

/**
 * Builds the form from state alone, branching on loaded, isEdit, mode and loading. While loading
 * is true every input is disabled and the submit button is replaced by a progress block, so the
 * form cannot change or be submitted twice mid-request.
 */
@Composable
fun AddSourceScreen(
    onBack: () -> Unit,
    onCreated: (Long) -> Unit,
    viewModel: AddSourceViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
    // state is gathered while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, so the collection starts once when the screen enters composition and is not
    // restarted on recomposition; the onCreated captured at that first composition receives every
    // emitted value.
    LaunchedEffect(Unit) {
        viewModel.created.collect(onCreated)
    }

    // OpenDocument hands back null when the user cancels the picker, and then nothing in the state
    // changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            val name = displayName(context, uri)
            // The name falls back to the Uri's last path segment when displayName returns null,
            // for example when the provider cannot be queried or has no DISPLAY_NAME row.
            viewModel.update { it.copy(fileUri = uri, fileName = name ?: uri.lastPathSegment) }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .imePadding()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title and subtitle switch on isEdit, so one screen serves both creating and editing.
        ScreenHeader(
            title = if (state.isEdit) "Modifier ma liste" else "Ajouter une liste",
            subtitle = if (state.isEdit) {
                "Changez l'adresse, l'identifiant ou le mot de passe"
            } else {
                "Choisissez le type d'accès donné par votre fournisseur"
            },
            onBack = onBack
        )

        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Until the state reports loaded, only a spinner is shown; return@Column leaves the
            // inner column's content early, so no field, button or notice below is drawn.
            if (!state.loaded) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                return@Column
            }

            // In edit mode the source type is fixed and only shown as a label, because the mode
            // selector exists only in the else branch.
            if (state.isEdit) {
                Text(
                    text = "Type : ${state.mode.label}",
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
            } else {
                // Pills are matched to AddMode.entries by position, so this list's order must
                // follow the enum's declaration order; clicks are ignored while loading is true.
                PillSelector(
                    options = listOf(
                        PillOption("Lien (URL)", Icons.Filled.Link),
                        PillOption("Fichier", Icons.Filled.Folder),
                        PillOption("Xtream", Icons.Filled.Dns)
                    ),
                    selectedIndex = AddMode.entries.indexOf(state.mode),
                    onSelect = { if (!state.loading) viewModel.update { s -> s.copy(mode = AddMode.entries[it]) } },
                    fillWidth = true
                )

                // The when covers every AddMode value, so adding a mode forces a new help text
                // here.
                Text(
                    text = when (state.mode) {
                        AddMode.URL -> "Collez le lien de votre liste (il se termine souvent par .m3u ou contient « get.php »)."
                        AddMode.FILE -> "Choisissez un fichier .m3u enregistré sur ce téléphone."
                        AddMode.XTREAM -> "Saisissez l'adresse du serveur, l'identifiant et le mot de passe reçus de votre fournisseur."
                    },
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center
                )
            }

            // The list name field is shown in every mode.
            OutlinedTextField(
                value = state.name,
                onValueChange = { viewModel.update { s -> s.copy(name = it) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.loading,
                label = { Text("Nom de la liste") },
                singleLine = true
            )

            // Mode-specific inputs; username and password are the same state fields in URL and
            // Xtream modes, so values typed in one mode remain when switching to the other.
            when (state.mode) {
                AddMode.URL -> {
                    // The label changes when m3uWithCredentials is set, asking for the address
                    // without embedded credentials because they go in the two fields below.
                    OutlinedTextField(
                        value = state.url,
                        onValueChange = { viewModel.update { s -> s.copy(url = it) } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.loading,
                        label = {
                            Text(
                                if (state.m3uWithCredentials) {
                                    "Adresse de la playlist (sans identifiants)"
                                } else {
                                    "URL de la playlist M3U"
                                }
                            )
                        },
                        placeholder = { Text("https://…/playlist.m3u") },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Uri,
                            imeAction = ImeAction.Next
                        ),
                        singleLine = true
                    )

                    // Credential fields appear in URL mode only when m3uWithCredentials is true;
                    // the state decides that flag, this screen only reads it.
                    if (state.m3uWithCredentials) {
                        OutlinedTextField(
                            value = state.username,
                            onValueChange = { viewModel.update { s -> s.copy(username = it) } },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.loading,
                            label = { Text("Identifiant") },
                            keyboardOptions = KeyboardOptions(
                                autoCorrectEnabled = false,
                                keyboardType = KeyboardType.Ascii,
                                imeAction = ImeAction.Next
                            ),
                            singleLine = true
                        )
                        // PasswordVisualTransformation masks the text on screen only;
                        // state.password holds the plain value.
                        OutlinedTextField(
                            value = state.password,
                            onValueChange = { viewModel.update { s -> s.copy(password = it) } },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.loading,
                            label = { Text("Mot de passe") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(
                                autoCorrectEnabled = false,
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done
                            ),
                            singleLine = true
                        )
                    }
                }

                AddMode.FILE -> {
                    OutlinedButton(
                        onClick = { picker.launch(arrayOf("*/*")) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.loading
                    ) {
                        // contentDescription is null, so accessibility services skip the icon and
                        // read only the button text.
                        Icon(Icons.Filled.FileOpen, contentDescription = null)
                        Spacer(Modifier.size(8.dp))
                        // In edit mode with no newly picked file, the stored file name is shown
                        // with a replace hint; with fileName "list.m3u" the button reads "list.m3u
                        // (appuyez pour remplacer)".
                        Text(
                            if (state.isEdit && state.fileUri == null) {
                                "${state.fileName} (appuyez pour remplacer)"
                            } else {
                                // After a pick, fileUri and fileName are set together in the
                                // picker callback, so the chosen name is shown; before any pick,
                                // fileName is null and the prompt appears.
                                state.fileName ?: "Choisir un fichier .m3u / .m3u8"
                            }
                        )
                    }
                }

                // Xtream mode takes a server address plus credentials instead of a playlist link.
                AddMode.XTREAM -> {
                    // The Uri keyboard type and the Next action move focus toward the username
                    // field.
                    OutlinedTextField(
                        value = state.server,
                        onValueChange = { viewModel.update { s -> s.copy(server = it) } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.loading,
                        label = { Text("Adresse du serveur") },
                        placeholder = { Text("http://serveur:port") },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Uri,
                            imeAction = ImeAction.Next
                        ),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = state.username,
                        onValueChange = { viewModel.update { s -> s.copy(username = it) } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.loading,
                        label = { Text("Identifiant") },
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Ascii,
                            imeAction = ImeAction.Next
                        ),
                        singleLine = true
                    )
                    // ImeAction.Done ends keyboard entry on the last credential field.
                    OutlinedTextField(
                        value = state.password,
                        onValueChange = { viewModel.update { s -> s.copy(password = it) } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.loading,
                        label = { Text("Mot de passe") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done
                        ),
                        singleLine = true
                    )
                    // Xtream sources use a switch for the server's own guide instead of the manual
                    // EPG URL field shown in the other modes.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // weight(1f) makes the label take the free width and pushes the switch to
                        // the end of the row.
                        Text(
                            text = "Charger le guide (EPG) du serveur",
                            modifier = Modifier.weight(1f)
                        )
                        Switch(
                            checked = state.epgEnabled,
                            onCheckedChange = { viewModel.update { s -> s.copy(epgEnabled = it) } },
                            enabled = !state.loading
                        )
                    }
                }
            }

            // Manual guide URL for URL and file sources only; it is optional, as its label says.
            if (state.mode != AddMode.XTREAM) {
                OutlinedTextField(
                    value = state.epgUrl,
                    onValueChange = { viewModel.update { s -> s.copy(epgUrl = it) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.loading,
                    label = { Text("Guide des programmes (EPG, facultatif)") },
                    placeholder = { Text("https://…/epg.xml") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    singleLine = true
                )
            }
            // The insecure flag comes from the state; the card only displays the warning and does
            // not block submission.
            if (state.insecure) {
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.tertiaryContainer
                    ),
                    content = {
                        Text(
                            text = "Connexion non chiffrée (http) : vos identifiants peuvent être visibles sur le réseau.",
                            modifier = Modifier.padding(14.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                )
            }

            // Any error text held in the state is shown in the error color directly above the
            // submit area.
            state.error?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // While loading, a large spinner and a wait message take the button's place, so submit
            // cannot be tapped again.
            if (state.loading) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), strokeWidth = 4.dp)
                    Spacer(modifier = Modifier.size(12.dp))
                    Text(
                        text = "Chargement de votre liste…\nCela peut prendre une minute.",
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            } else {
                // The button stays disabled until the state's canSubmit allows it; the label
                // follows isEdit.
                PrimaryButton(
                    text = if (state.isEdit) "Enregistrer" else "Ajouter ma liste",
                    onClick = viewModel::submit,
                    modifier = Modifier.fillMaxWidth(),
                    icon = Icons.Filled.Check,
                    enabled = state.canSubmit
                )
            }

            // Legal notice, shown at the end of the form in every mode once the state is loaded.
            Text(
                text = "L'application ne fournit aucun contenu : utilisez uniquement des sources auxquelles vous avez légalement accès.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

// Display name of the picked document, or null when it can't be read.
private fun displayName(context: Context, uri: Uri): String? = runCatching {
    // The projection asks for one column only, so index 0 is DISPLAY_NAME; use closes the cursor,
    // a null cursor or empty result gives null, and runCatching turns any thrown exception into
    // null.
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
}.getOrNull()
