/*
 * Uses the App fixture from the detail tests to seed favourites and history straight into the
 * library. It then checks the favourites, history and search routes: opening, removing and playing
 * a favourite, clearing history, and filtering search results by kind.
 */
package com.alvaria.player.ui.library

import androidx.navigation.NavDestination.Companion.hasRoute
import com.alvaria.player.click
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.repository.Stub
import com.alvaria.player.texts
import com.alvaria.player.type
import com.alvaria.player.ui.detail.App
import com.alvaria.player.ui.navigation.FavoritesRoute
import com.alvaria.player.ui.navigation.HistoryRoute
import com.alvaria.player.ui.navigation.MovieRoute
import com.alvaria.player.ui.navigation.SearchRoute
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class LibraryScreensTest {
    private val app = App()
    private val tf1 = app.item(ContentKind.LIVE, "101", "FR: TF1")
    private val movie = app.item(ContentKind.MOVIE, "202", "FR: Intouchables")

    @After
    fun close() = app.close()

    @Test
    fun favoritesListOpenRemoveAndPlay() {
        runBlocking {
            app.library.toggleFavorite(movie)
            // The 5 ms pause keeps the two favourite toggles from happening in the same
            // millisecond.
            Thread.sleep(5)
            app.library.toggleFavorite(tf1)
        }
        app.nav.navigate(FavoritesRoute)
        app.expect { texts().containsAll(listOf("Mes favoris", "2 éléments", "FR: TF1", "FR: Intouchables")) }
        click("FR: Intouchables")
        // Clicking a movie favourite must open the movie route rather than play it.
        app.expect { app.nav.currentDestination?.hasRoute<MovieRoute>() == true }
        app.nav.popBackStack()
        app.expect { "FR: Intouchables" in texts() }
        click("Retirer des favoris")
        // The count label switches to the singular "1 élément" once one favourite is left.
        app.expect { "1 élément" in texts() && "FR: Intouchables" !in texts() }
        click("FR: TF1")
        app.expect { app.playing()?.key == tf1.key }
    }

    @Test
    fun historyListsRemovesOneAndClearsAll() {
        runBlocking {
            app.library.recordPlay(tf1)
            app.library.recordPlay(movie)
        }
        app.nav.navigate(HistoryRoute)
        app.expect { texts().containsAll(listOf("Vus récemment", "FR: TF1", "FR: Intouchables")) }
        // Each history row carries a "Vu le " label, so counting those labels counts rows.
        assertEquals(2, texts().count { it.startsWith("Vu le ") })
        click("Ajouter aux favoris")
        app.expect { texts().count { it.startsWith("Vu le ") } == 1 }
        // Clearing takes two clicks, "Tout effacer" and then the "Effacer" confirmation, before
        // the empty state shows.
        click("Tout effacer")
        click("Effacer")
        app.expect { "Rien pour le moment" in texts() }
    }

    @Test
    fun searchFiltersByKind() {
        app.nav.navigate(SearchRoute)
        app.expect { "Que cherchez-vous ?" in texts() }
        // "in" matches franceinfo, Intouchables, the Destin d'Amélie title and Lupin, so each kind
        // filter below has at least one title to show.
        type("Chaîne, film ou série", "in")
        val live = listOf("franceinfo")
        val movies = listOf("FR: Intouchables", "Le Fabuleux Destin d'Amélie Poulain (2001)")
        val series = listOf("FR: Lupin")
        val all = live + movies + series
        app.expect { texts().containsAll(all) }
        for ((filter, shown) in listOf("Chaînes" to live, "Films" to movies, "Séries" to series)) {
            click(filter)
            // Only the four known titles are compared, as a set, so filter labels and other texts
            // on screen do not count.
            app.expect { texts().filter { it in all }.toSet() == shown.toSet() }
        }
        click("Tout")
        app.expect { texts().containsAll(all) }
    }

    companion object {
        @JvmField @ClassRule val stub = Stub
    }
}
