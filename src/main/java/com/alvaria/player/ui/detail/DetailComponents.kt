/*
 * Provides the Compose building blocks for a detail screen: a banner header with an overlapping
 * poster and a title block, a width-capped centered column, a plot and credits card, and a photo
 * strip with a full-screen viewer. Two plain helpers open a trailer link and format a runtime.
 * DetailMaxWidth is the one value they share, and it keeps text and cards at most 760 dp wide on
 * large screens. InfoCard and PhotoGallery draw nothing when their input is empty. The gallery's
 * selected photo is the only local state, and it decides whether the viewer dialog is open.
 */
package com.alvaria.player.ui.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.alvaria.player.ui.components.MetaLine
import com.alvaria.player.ui.components.RemoteImage
import com.alvaria.player.ui.design.CircleIconButton
import com.alvaria.player.ui.design.SectionTitle
import com.alvaria.player.ui.design.SoftCard
import com.alvaria.player.ui.design.bouncyClick
import com.alvaria.player.ui.design.kenBurns
import com.alvaria.player.ui.design.sharedPoster

/** Max readable width for detail content on wide (tablet / large) screens. */
internal val DetailMaxWidth = 760.dp

/**
 * Cinematic header shared by movie & series detail screens.
 * Shows the backdrop when there is one, otherwise the poster blurred, with a gentle
 * Ken-Burns drift so the banner feels alive; the poster sits below as shared-element target.
 */
@Composable
internal fun DetailHeader(
    title: String,
    poster: String?,
    backdrop: String?,
    meta: List<String>,
    onBack: () -> Unit,
    sharedKey: String?,
    kindLabel: String,
) {
    val scheme = MaterialTheme.colorScheme
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // Clipping keeps the drifting, possibly blurred image inside the 340 dp banner, so it
        // cannot spill over the content drawn below.
        Box(
            Modifier
                .fillMaxWidth()
                .height(340.dp)
                .clip(RoundedCornerShape(0.dp)),
        ) {
            // Backdrop when available, otherwise the poster blurred.
            RemoteImage(
                url = backdrop ?: poster,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .kenBurns()
                    .then(if (backdrop == null) Modifier.blur(32.dp) else Modifier),
            )
            // The scrim runs from dark at the top, behind the back button, to the opaque screen
            // background at the bottom, so the banner fades into the page.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.45f),
                        0.5f to scheme.background.copy(alpha = 0.35f),
                        1f to scheme.background,
                    ),
                ),
            )
        }

        // Drawn after the banner and before the column, so it sits above the image and below the
        // poster column. Status-bar insets keep it clear of the system bar.
        CircleIconButton(
            icon = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Retour",
            onClick = onBack,
            modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars).padding(12.dp),
            tonal = Color.Black.copy(alpha = 0.45f),
            tint = Color.White,
        )

        // The 170 dp top padding starts the poster halfway down the 340 dp banner. A 176 dp wide
        // 2:3 poster is 264 dp tall, so it spans 170 to 434 dp and overlaps the faded bottom of
        // the banner.
        Column(
            Modifier.fillMaxWidth().padding(start = 24.dp, top = 170.dp, end = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Poster hand-off target.
            Box(
                Modifier
                    .width(176.dp)
                    .aspectRatio(2f / 3f)
                    .sharedPoster(sharedKey)
                    .shadow(28.dp, RoundedCornerShape(20.dp))
                    .clip(RoundedCornerShape(20.dp)),
            ) {
                // The poster is always drawn sharp here, even when the banner above uses the same
                // image blurred.
                RemoteImage(poster, title, Modifier.fillMaxSize())
            }
            Spacer(Modifier.height(20.dp))
            // The kind label is upper-cased at display time, so callers can pass it in any case.
            Text(
                kindLabel.uppercase(),
                style = MaterialTheme.typography.labelLarge,
                color = scheme.primary,
                fontWeight = FontWeight.Black,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                title,
                style = MaterialTheme.typography.headlineMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(max = DetailMaxWidth),
            )
            Spacer(Modifier.height(8.dp))
            // Capped like the title, so on wide screens the meta line wraps within the same 760 dp
            // as the rest of the content.
            MetaLine(meta, Modifier.widthIn(max = DetailMaxWidth))
        }
    }
    // This spacer sits outside the header Box. It lands in the caller's layout as a 24 dp gap
    // after the header.
    Spacer(Modifier.height(24.dp))
}

/** Constrain detail content to a readable width, centered (one code path for all sizes). */
@Composable
internal fun CenteredColumn(content: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        // fillMaxWidth after widthIn makes the column take the full width up to 760 dp. The
        // centered Row then places that column in the middle on wider screens.
        Column(Modifier.widthIn(max = DetailMaxWidth).fillMaxWidth()) { content() }
    }
}

/** Plot + labelled credits; nothing is shown when both are empty. */
@Composable
internal fun InfoCard(plot: String?, credits: List<Pair<String, String?>>, modifier: Modifier = Modifier) {
    // Credits with a null or blank value are dropped, because the safe call yields null and null
    // is not equal to true.
    val rows = credits.filter { it.second?.isNotBlank() == true }
    val hasPlot = !plot.isNullOrBlank()
    // With no plot and no usable credits, the card is not composed at all.
    if (!hasPlot && rows.isEmpty()) return
    SoftCard(modifier = modifier.widthIn(max = DetailMaxWidth).padding(horizontal = 20.dp)) {
        if (hasPlot) {
            Text("L'histoire", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            // hasPlot is true only for a non-null, non-blank plot, so the assertion cannot fail in
            // this branch.
            Text(plot!!, style = MaterialTheme.typography.bodyLarge)
        }
        if (rows.isNotEmpty()) {
            // The gap is added only when a plot is shown above the credits, so a credits-only card
            // starts without a blank band.
            if (hasPlot) Spacer(Modifier.height(18.dp))
            rows.forEach { (label, value) ->
                Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                Text(
                    value ?: "",
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
            }
        }
    }
}

/** Horizontal strip of photos — tap one to open it full-screen. */
@Composable
internal fun PhotoGallery(urls: List<String>, title: String) {
    if (urls.isEmpty()) return
    // Holds the URL of the photo open in the viewer, with null meaning closed. remember keeps it
    // across recompositions, but not across a configuration change.
    var viewer by remember { mutableStateOf<String?>(null) }
    SectionTitle("Photos")
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Tapping a tile stores its URL, which recomposes this function and opens the dialog
        // below.
        items(urls) { url ->
            Box(
                Modifier
                    .width(280.dp)
                    .aspectRatio(16f / 9f)
                    .shadow(10.dp, RoundedCornerShape(16.dp))
                    .clip(RoundedCornerShape(16.dp))
                    .bouncyClick({ viewer = url }, onClickLabel = "Agrandir la photo"),
            ) { RemoteImage(url, title, Modifier.fillMaxSize()) }
        }
    }
    // Closing with the system back or outside tap, or with the close button, clears the same
    // state, so both paths close the viewer.
    viewer?.let { url ->
        Dialog(onDismissRequest = { viewer = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // usePlatformDefaultWidth = false lets this black box fill the whole window instead of
            // the platform's narrower dialog width.
            Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
                // ContentScale.Fit shows the whole photo inside a 16:9 area, where the strip's
                // tiles may crop it.
                RemoteImage(
                    url = url,
                    contentDescription = title,
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                    contentScale = ContentScale.Fit,
                )
                CircleIconButton(
                    icon = Icons.Filled.Close,
                    contentDescription = "Fermer",
                    onClick = { viewer = null },
                    modifier = Modifier.align(Alignment.TopEnd).windowInsetsPadding(WindowInsets.statusBars).padding(16.dp),
                    tonal = Color.White.copy(alpha = 0.2f),
                    tint = Color.White,
                )
            }
        }
    }
}

/** Open a trailer in the app or browser; a bare id is treated as a YouTube video id. */
internal fun openTrailer(context: Context, idOrUrl: String) {
    val url = if (idOrUrl.startsWith("http")) idOrUrl else "https://www.youtube.com/watch?v=$idOrUrl"
    try {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context. Only ActivityNotFoundException is caught, so other failures reach
        // the caller.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
        // Nothing can open the link — ignore.
    }
}

/** “2 h 06” / “58 min” from seconds; null when unknown. */
internal fun formatRuntime(seconds: Int?): String? {
    // Zero, negative and null durations are all treated as unknown.
    if (seconds == null || seconds <= 0) return null
    val h = seconds / 3600
    // Takes the minutes left after whole hours. For 7560 seconds, h is 2 and m is 360 / 60 = 6.
    val m = (seconds % 3600) / 60
    return when {
        // Minutes are zero-padded when hours are shown, so 7560 gives "2 h 06". Under an hour only
        // minutes are shown: 3480 gives "58 min", and 59 seconds gives "0 min".
        h > 0 -> "$h h ${"%02d".format(m)}"
        else -> "$m min"
    }
}
