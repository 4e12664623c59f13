/*
 * Holds the search icon as a reusable composable lambda, drawn at 28 dp with a null content
 * description, so accessibility services treat it as decorative.
 */
package com.alvaria.player.ui.browse

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object BrowseScreenIcons {
    internal val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(28.dp))
    }
}
