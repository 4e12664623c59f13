/*
 * Wraps per-entry composable content so that invoking it with an animated content scope and a
 * back-stack entry renders that content.
 */
package com.alvaria.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavBackStackEntry
import com.alvaria.player.ui.design.LocalNavAnimatedScope

internal class NavAnimatedScopeContent(
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Composables inside this block read the passed scope from LocalNavAnimatedScope; outside
        // it they see the outer value.
        CompositionLocalProvider(LocalNavAnimatedScope provides scope) {
            content(entry)
        }
    }
}
