/*
 * Holds two reusable lazy-list item bodies for the detail screen: a centred "no episodes" message
 * and a centred loading spinner. Each is a val on an object, so one lambda instance is created and
 * the same instance is handed to every item call that uses it.
 */
package com.alvaria.player.ui.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

object DetailListItems {
    /**
     * List item shown in place of episodes, with centred full-width text.
     */
    val noEpisodesItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Aucun épisode disponible.",
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center
        )
    }

    /**
     * The spinner is centred in a full-width padded box, so it sits mid-row.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            // The 32 dp box padding leaves room around the spinner inside the row.
            CircularProgressIndicator()
        }
    }
}
