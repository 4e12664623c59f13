/*
 * Shows an alert for a new version whose ways of closing all depend on info.mandatory. When it is
 * true, back press, outside taps and dismiss requests are ignored and the Plus tard button is
 * dropped. That leaves only Télécharger, which opens info.url through the URI handler and does not
 * close the dialog.
 */
package com.alvaria.player.ui.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.alvaria.player.data.update.UpdateInfo

/**
 * Annonce une nouvelle version : numéro, notes et lien de téléchargement.
 * Une mise à jour obligatoire ne peut pas être ignorée.
 */
@Composable
fun UpdateDialog(
    info: UpdateInfo,
    onDismiss: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    // onDismissRequest is guarded as well as the dialog properties, so a mandatory dialog stays up
    // whatever asks to close it.
    AlertDialog(
        onDismissRequest = { if (!info.mandatory) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !info.mandatory,
            dismissOnClickOutside = !info.mandatory,
        ),
        title = { Text(if (info.mandatory) "Mise à jour obligatoire" else "Mise à jour disponible") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Version ${info.versionName}")
                // Notes appear only when present and not blank, and the scrolling column keeps
                // long notes reachable.
                info.notes?.takeIf { it.isNotBlank() }?.let { Text(it) }
            }
        },
        confirmButton = {
            TextButton(onClick = { uriHandler.openUri(info.url) }) { Text("Télécharger") }
        },
        dismissButton = if (info.mandatory) null else {
            { TextButton(onClick = onDismiss) { Text("Plus tard") } }
        },
    )
}
