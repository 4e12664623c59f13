/*
 * Drives the full navigation host under Robolectric. An Xtream account is added at the Stub rule's
 * base address and its browse route is opened. One category is chosen, a typed search narrows the
 * channels, and the channel marked favourite must then show on the favourites route.
 */
package com.alvaria.player.ui.browse

import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.alvaria.player.behindTheLock
import com.alvaria.player.click
import com.alvaria.player.closeTheLock
import com.alvaria.player.data.repository.Stub
import com.alvaria.player.texts
import com.alvaria.player.type
import com.alvaria.player.ui.navigation.AppNavHost
import com.alvaria.player.ui.navigation.BrowseRoute
import com.alvaria.player.ui.navigation.FavoritesRoute
import com.alvaria.player.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class BrowseScreenTest {
    @After
    fun close() = closeTheLock()

    companion object {
        @JvmField @ClassRule val stub = Stub
    }

    @Test
    fun showsKindsCategoriesAndChannelsSearchesAndTogglesAFavorite() {
        lateinit var nav: NavHostController
        val activity = behindTheLock { nav = rememberNavController(); AppNavHost(nav) }
        // getOrThrow fails the test straight away if adding the source fails, instead of leaving
        // the later waits to time out.
        val id = runBlocking { activity.sourceRepository.addXtream("Démo", Stub.base, "demo", "demo", epgEnabled = false) }.getOrThrow()
        assertTrue(texts().toString(), waitFor { "Démo" in texts() })
        nav.navigate(BrowseRoute(id))
        assertTrue(texts().toString(), waitFor { texts().containsAll(listOf("Chaînes TV", "Films", "Séries", "Tout voir", "5", "Généralistes", "3")) })

        click("FRANCE | Info")
        // Opening the category must show both info channels while M6 is gone from the list.
        assertTrue(texts().toString(), waitFor { texts().containsAll(listOf("BFM TV", "franceinfo")) && "M6" !in texts() })
        type("Rechercher une chaîne", "bfm")
        // The lower-case query "bfm" still matches BFM TV, so the search ignores case, and it
        // leaves franceinfo out.
        assertTrue(texts().toString(), waitFor { "BFM TV" in texts() && "franceinfo" !in texts() })

        click("Ajouter aux favoris")
        nav.navigate(FavoritesRoute)
        assertTrue(texts().toString(), waitFor { "BFM TV" in texts() })
    }
}
