/*
 * Design kit shared by the screens. Two composition locals carry the shared-transition scope and
 * the current destination's animated scope. sharedPoster needs both, plus a key, and otherwise
 * returns the modifier unchanged. Several modifiers add motion: press scaling, a staggered fade-in
 * and a slow zoom. The styled components build on one another: IconAction uses bouncyClick,
 * FriendlyEmptyState uses PrimaryButton, and ScreenHeader takes its default actions from
 * KitDefaults.
 */
package com.alvaria.player.ui.design

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** The SharedTransitionLayout around the NavHost, null outside it. */
@OptIn(ExperimentalSharedTransitionApi::class)
val LocalSharedTransitionScope = compositionLocalOf<SharedTransitionScope?> { null }

/** The animated scope of the current navigation destination, null outside one. */
val LocalNavAnimatedScope = compositionLocalOf<AnimatedVisibilityScope?> { null }

/** Shared-element key of a poster, the same on the list that opens a detail and on the detail. */
fun posterKey(origin: String, sourceId: Long, streamKey: String): String = "poster/$origin/$sourceId/$streamKey"

/** Poster that flies between screens; a plain modifier when there is no key or no transition. */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun Modifier.sharedPoster(key: String?): Modifier {
    // Both locals are set only inside the navigation host's SharedTransitionLayout and a
    // destination's animation.
    val shared = LocalSharedTransitionScope.current
    val animated = LocalNavAnimatedScope.current
    // A missing key, scope or destination returns this unchanged, so posters still draw outside
    // navigation.
    if (key == null || shared == null || animated == null) return this
    // with(shared) brings sharedElement and rememberSharedContentState into scope. A poster flies
    // only when the list and the detail screen use the same key, as built by posterKey.
    return with(shared) { this@sharedPoster.sharedElement(rememberSharedContentState(key), animated) }
}

/** Clickable that shrinks a little while pressed. */
@Composable
fun Modifier.bouncyClick(
    onClick: () -> Unit,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    pressedScale: Float = 0.95f,
): Modifier {
    // The same remembered source is passed to clickable and read by collectIsPressedAsState; that
    // is how the scale learns about presses.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Animates between 1 and pressedScale. The default 0.95 shrinks the element by 5% while it is
    // held.
    val scale by animateFloatAsState(if (pressed) pressedScale else 1f, label = "bouncyClick")
    // graphicsLayer scales only the drawing, so the layout size stays the same and neighbours do
    // not move. When enabled is false, no press is registered and the scale stays at 1.
    return this
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(interaction, LocalIndication.current, enabled, onClickLabel, Role.Button, onClick)
}

/** Fades and slides an item in when it first shows; index staggers the items of a list. */
@Composable
fun Modifier.appear(index: Int = 0, key: Any? = null): Modifier {
    // A new key restarts from 0 and replays the animation. The same key keeps its progress across
    // recompositions.
    val shown = remember(key) { Animatable(0f) }
    LaunchedEffect(key) {
        // The stagger is 40 ms per index: index 5 waits 200 ms and index 50 waits 2 s before its
        // 300 ms fade begins.
        delay(index * 40L)
        shown.animateTo(1f, tween(300))
    }
    return graphicsLayer {
        alpha = shown.value
        // Starts 24 dp below its place and rises as alpha grows; at a value of 0.5 it is 12 dp low
        // and half transparent.
        translationY = (1f - shown.value) * 24.dp.toPx()
    }
}

/** Slow endless zoom of a backdrop. */
@Composable
fun Modifier.kenBurns(): Modifier {
    // Scales linearly from 1 to 1.12 over 20 s, then back down, so one full cycle takes 40 s and
    // never ends.
    val scale by rememberInfiniteTransition(label = "kenBurns").animateFloat(
        1f, 1.12f, infiniteRepeatable(tween(20_000, easing = LinearEasing), RepeatMode.Reverse), label = "kenBurns",
    )
    // Nothing clips here, so the enlarged content can draw past the element's bounds unless the
    // caller clips it.
    return graphicsLayer { scaleX = scale; scaleY = scale }
}

/** Title of a screen, with an optional back arrow and trailing actions. */
@Composable
fun ScreenHeader(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = KitDefaults.emptyRowContent,
) {
    // The status-bar inset keeps the title below the system bar. The start padding drops to 8 dp
    // when a back arrow leads the row.
    Row(
        Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(start = if (onBack == null) 20.dp else 8.dp, end = 12.dp, top = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour") }
        }
        // weight(1f) pushes the actions to the end. A long title stays on one line and ends with
        // an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            subtitle?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // With the default from KitDefaults, this emits nothing.
        actions()
    }
}

/**
 * The 20 dp side padding lines the title up with the header and the shelf rows.
 */
@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleLarge,
    )
}

/** Row of choice pills; fillWidth shares the width between them, otherwise the row scrolls. */
@Composable
fun PillSelector(
    options: List<PillOption>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    animateIcon: Boolean = false,
    fillWidth: Boolean = false,
) {
    // With fillWidth, each chip gets weight(1f) and an equal share of the width. Otherwise the row
    // scrolls; padding comes after horizontalScroll, so it scrolls along with the chips.
    Row(
        if (fillWidth) modifier.fillMaxWidth()
        else modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A selectedIndex that matches no option, such as -1, leaves every chip unselected.
        options.forEachIndexed { index, option ->
            val selected = index == selectedIndex
            // The icon grows to 1.2× only when animateIcon is set and the chip is selected;
            // otherwise it eases back to 1.
            val iconScale by animateFloatAsState(if (animateIcon && selected) 1.2f else 1f, label = "pillIcon")
            // An option without an icon gets a null leadingIcon, so its chip shows only the label.
            FilterChip(
                selected = selected,
                onClick = { onSelect(index) },
                label = { Text(option.label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                modifier = if (fillWidth) Modifier.weight(1f) else Modifier,
                leadingIcon = option.icon?.let { { Icon(it, contentDescription = null, Modifier.scale(iconScale)) } },
            )
        }
    }
}

/** Rounded, softly tinted card. */
@Composable
fun SoftCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Always fills the width, with 24 dp corners, the surfaceContainer colour and 20 dp of inner
    // padding around the content.
    Surface(modifier.fillMaxWidth(), RoundedCornerShape(24.dp), MaterialTheme.colorScheme.surfaceContainer) {
        Column(Modifier.padding(20.dp), content = content)
    }
}

@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    // Keeps the button at least 56 dp tall. An icon adds an 8 dp gap before the text.
    Button(onClick, modifier.heightIn(min = 56.dp), enabled) {
        icon?.let {
            Icon(it, contentDescription = null)
            Spacer(Modifier.width(8.dp))
        }
        Text(text, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
fun CircleIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tonal: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    tint: Color = MaterialTheme.colorScheme.onSurface,
) {
    // tonal becomes the container colour and tint the icon colour, overriding the filled-button
    // defaults.
    FilledIconButton(
        onClick,
        modifier,
        colors = IconButtonDefaults.filledIconButtonColors(containerColor = tonal, contentColor = tint),
    ) { Icon(icon, contentDescription) }
}

/** Icon above a short label; selected tints the icon. */
@Composable
fun IconAction(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    // The clip comes before bouncyClick, so the press indication follows the rounded corners. The
    // padding comes after it, so the padded area also takes clicks.
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .bouncyClick(onClick, onClickLabel = label)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, because the label below it names the action.
        Icon(
            icon, contentDescription = null, Modifier.size(28.dp),
            tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.height(6.dp))
        Text(label, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
    }
}

@Composable
fun CountPill(text: String) {
    // Clipped to a circle before the background, so the tint takes the pill shape, with padding
    // inside.
    Text(
        text,
        Modifier
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** Centered icon, title and text for an empty or failed screen, with an optional action button. */
@Composable
fun FriendlyEmptyState(
    icon: ImageVector,
    title: String,
    body: String,
    modifier: Modifier = Modifier,
    actionTitle: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // Fills the available space and centres its content both ways.
    Column(
        modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, Modifier.size(64.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(16.dp))
        Text(title, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(
            body,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // The button appears only when both a title and an action are given.
        if (actionTitle != null && onAction != null) {
            Spacer(Modifier.height(24.dp))
            PrimaryButton(actionTitle, onAction)
        }
    }
}
