/*
 * Compose screen for a device without a usable licence. ActivationScreen maps each ActivationState
 * to a StatusCard holding an icon, a title, a message and an optional contact, and destructures
 * it. It draws nothing for the Disabled and Active states. While checking it shows only a spinner.
 * Otherwise it shows the device's MAC address and key as selectable text, one card for each
 * contact field that is present, and a retry button that calls onRetry. ContactCard draws one
 * labelled, selectable value.
 */
package com.alvaria.player.ui.activation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.alvaria.player.core.device.DeviceIdentity
import com.alvaria.player.data.provisioning.ActivationState
import com.alvaria.player.data.provisioning.Contact
import java.time.format.DateTimeFormatter

/** Card de una tarjeta de contacto (icono, título, mensaje y acción). */
private data class StatusCard(
    val icon: ImageVector,
    val title: String,
    val message: String,
    val contact: Contact?, // null = sin contacto asociado
)

/**
 * Écran affiché tant que l'appareil n'a pas de licence active : état du
 * check, identité de l'appareil à transmettre au fournisseur, contact et
 * bouton « Réessayer ».
 */
@Composable
fun ActivationScreen(
    state: ActivationState,
    deviceIdentity: DeviceIdentity,
    onRetry: () -> Unit,
) {
    /**
     * Destructuring works because StatusCard is a data class, and its four components come out in
     * declaration order.
     */
    val (icon, title, message, contact) = when (state) {
        // In each later branch the server's message wins when it is non-null, with fixed text as
        // the fallback. Expired formats its date as two-digit day and month and a four-digit year.
        ActivationState.Checking -> StatusCard(
            Icons.Filled.HourglassTop,
            "Vérification de la licence…",
            "Connexion au serveur d'activation.",
            null,
        )
        is ActivationState.Unreachable -> StatusCard(
            Icons.Filled.CloudOff,
            "Serveur d'activation injoignable",
            "Vérifiez la connexion Internet puis réessayez.",
            state.contact,
        )
        is ActivationState.NotActivated -> StatusCard(
            Icons.Filled.Lock,
            "Appareil non activé",
            state.message ?: "Communiquez l'identifiant de l'appareil à votre fournisseur pour l'activer.",
            state.contact,
        )
        is ActivationState.Expired -> StatusCard(
            Icons.Filled.EventBusy,
            "Licence expirée le ${state.expires.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))}",
            state.message ?: "Contactez votre fournisseur pour renouveler la licence.",
            state.contact,
        )
        // This early return leaves the screen empty for these states, so the caller has to show
        // other content. The when has no else, so a new ActivationState subtype fails to compile
        // here.
        ActivationState.Disabled, is ActivationState.Active -> return
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // safeDrawingPadding keeps content clear of system bars and cutouts. The vertical scroll
        // lets long content overflow small or landscape screens instead of being clipped.
        Column(
            modifier = Modifier
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(64.dp), tint = MaterialTheme.colorScheme.primary)
            Text(title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
            Text(message, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)

            // Compared with ==, since Checking is a single object. This is the one state with no
            // identity card, contacts or retry button.
            if (state == ActivationState.Checking) {
                CircularProgressIndicator()
            } else {
                // Caps the card at 520 dp on wide screens. fillMaxWidth after widthIn fills the
                // width only up to that cap.
                Card(modifier = Modifier.widthIn(max = 520.dp).fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Identifiant de l'appareil", style = MaterialTheme.typography.titleMedium)
                        // Selection lets the user copy both identifiers to pass on to the
                        // provider.
                        SelectionContainer {
                            Column {
                                Text("Adresse MAC : ${deviceIdentity.macAddress}", fontFamily = FontFamily.Monospace)
                                Text("Clé : ${deviceIdentity.deviceKey}", fontFamily = FontFamily.Monospace)
                            }
                        }
                    }
                }

                // Each contact field gets its own card only when it is non-null, so a null contact
                // shows none. An empty string still gets a card.
                contact?.name?.let { ContactCard(Icons.Filled.Person, "Contact", it) }
                contact?.whatsapp?.let { ContactCard(Icons.AutoMirrored.Filled.Chat, "WhatsApp", it) }
                contact?.email?.let { ContactCard(Icons.Filled.Email, "E-mail", it) }

                // Retry only calls onRetry. Any new result comes back as a new state argument that
                // recomposes this screen.
                Button(onClick = onRetry) {
                    Icon(Icons.Filled.Refresh, contentDescription = null)
                    Text("Réessayer", modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}

/**
 * One contact row: an icon next to a label over a selectable value, with the same 520 dp cap as
 * the identity card so the cards line up.
 */
@Composable
private fun ContactCard(icon: ImageVector, title: String, value: String) {
    Card(modifier = Modifier.widthIn(max = 520.dp).fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Icon(icon, contentDescription = null)
            Column {
                Text(title, style = MaterialTheme.typography.labelLarge)
                SelectionContainer { Text(value, style = MaterialTheme.typography.bodyLarge) }
            }
        }
    }
}
