/*
 * Shared building blocks for lists and posters. RemoteImage loads an image with Coil's AsyncImage;
 * when a load fails, it asks the ArtworkResolver from LocalArtworkResolver for a replacement on a
 * coroutine scope tied to the composition. PosterCard and MediaRow wrap RemoteImage with text and
 * with click handling from bouncyClick. Only PosterCard forwards a ChannelEntity, so only its
 * broken posters can be replaced. MetaLine joins short facts, and FullScreenLoading centres a
 * spinner over the whole available area.
 */
package com.alvaria.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.alvaria.player.data.artwork.ArtworkResolver
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.ui.design.bouncyClick
import com.alvaria.player.ui.design.sharedPoster
import kotlinx.coroutines.launch

/** Finds replacement posters; MainActivity provides the ArtworkRepository. */
val LocalArtworkResolver = staticCompositionLocalOf<ArtworkResolver?> { null }

/**
 * Image loaded from the network. When it fails and item is given, LocalArtworkResolver is asked
 * once for a replacement, which is shown instead.
 */
@Composable
fun RemoteImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    item: ChannelEntity? = null,
) {
    // Null when no provider sets the local; a failed load then keeps its error state and nothing
    // is resolved.
    val resolver = LocalArtworkResolver.current
    // This scope is cancelled when RemoteImage leaves composition, so a resolve still in flight
    // stops with it.
    val scope = rememberCoroutineScope()
    // remember is keyed on url, so model goes back to the new url whenever url changes; a
    // replacement stored in model lasts only until then.
    var model by remember(url) { mutableStateOf(url) }
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
        contentScale = contentScale,
        onError = {
            val broken = model
            if (broken != null && broken == url && item != null && resolver != null) {
                // A replacement is requested only while model still equals url. Once a replacement
                // is set, any error on it no longer matches url, so a failing replacement does not
                // start another resolve. A null result leaves model unchanged.
                scope.launch { resolver.resolve(item, broken)?.let { model = it } }
            }
        },
    )
}

/** Poster with its title and year / rating below; sharedItem lets a broken poster be replaced. */
@Composable
fun PosterCard(
    title: String,
    logoUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    year: String? = null,
    rating: String? = null,
    sharedKey: String? = null,
    sharedItem: ChannelEntity? = null,
) {
    // The width is fixed at 120 dp, and the title doubles as the click label for accessibility
    // services.
    Column(modifier.width(120.dp).bouncyClick(onClick, onClickLabel = title)) {
        // The 2:3 ratio gives a 180 dp tall poster at the 120 dp card width. sharedPoster changes
        // nothing when sharedKey is null.
        RemoteImage(
            logoUrl,
            title,
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .sharedPoster(sharedKey)
                .clip(RoundedCornerShape(14.dp)),
            item = sharedItem,
        )
        Spacer(Modifier.height(6.dp))
        Text(title, style = MaterialTheme.typography.labelLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // listOfNotNull drops missing values, and MetaLine draws nothing if both are null.
        // Example: year "2021" and rating "7.5" give "2021 • ★ 7.5".
        MetaLine(listOfNotNull(year, rating?.let { "★ $it" }))
    }
}

/** Full-width list row: logo or poster, title, supporting text, favorite star and chevron. */
@Composable
fun MediaRow(
    title: String,
    logoUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    supportingText: String? = null,
    isLive: Boolean = false,
    drillsIntoDetails: Boolean = false,
    isFavorite: Boolean = false,
    onToggleFavorite: (() -> Unit)? = null,
    isPlaying: Boolean = false,
) {
    // A pressed scale of 0.98 shrinks the full-width row less than the 0.95 default.
    Row(
        modifier
            .fillMaxWidth()
            .bouncyClick(onClick, onClickLabel = title, pressedScale = 0.98f)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No item is passed here, so a broken logo is not replaced. With drillsIntoDetails the
        // image is a 48×72 cropped poster; otherwise it is a 72×72 logo fitted whole.
        RemoteImage(
            logoUrl,
            null,
            Modifier
                .size(width = if (drillsIntoDetails) 48.dp else 72.dp, height = 72.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = if (drillsIntoDetails) ContentScale.Crop else ContentScale.Fit,
        )
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text the remaining width, so the star and the chevron keep their
        // own size.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = if (isPlaying) MaterialTheme.colorScheme.primary else Color.Unspecified,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (isLive) {
                Text("EN DIRECT", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
            }
            supportingText?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The star button appears only when onToggleFavorite is given, and its spoken label
        // follows isFavorite.
        onToggleFavorite?.let {
            IconButton(it) {
                Icon(
                    if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    if (isFavorite) "Retirer des favoris" else "Ajouter aux favoris",
                )
            }
        }
        if (drillsIntoDetails) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}

/** Short facts joined by dots, e.g. "2021 • 2 h 06 • Drame". */
@Composable
fun MetaLine(items: List<String>, modifier: Modifier = Modifier) {
    // Returns before emitting anything, so an empty list leaves no blank Text taking up space.
    if (items.isEmpty()) return
    Text(
        items.joinToString(" • "),
        modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Fills the whole area and centres the spinner, so it can stand in for a screen's content while
 * that content loads.
 */
@Composable
fun FullScreenLoading(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}
