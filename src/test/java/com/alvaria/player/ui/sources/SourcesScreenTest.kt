/*
 * Three tests on the source screens. The list shows an added account with its counts and supports
 * rename and delete. The add form ignores an empty submit and then creates an Xtream account. The
 * edit form, reached from the list in the full navigation host, renames a source without changing
 * its username.
 */
package com.alvaria.player.ui.sources

import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.alvaria.player.behindTheLock
import com.alvaria.player.click
import com.alvaria.player.closeTheLock
import com.alvaria.player.data.repository.Stub
import com.alvaria.player.texts
import com.alvaria.player.type
import com.alvaria.player.ui.navigation.AppNavHost
import com.alvaria.player.ui.navigation.SourcesRoute
import com.alvaria.player.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class SourcesScreenTest {
    @After
    fun close() = closeTheLock()

    companion object {
        @JvmField @ClassRule val stub = Stub
    }

    @Test
    fun listsASourceWithItsCountsThenRenamesAndDeletesIt() {
        val activity = behindTheLock { SourcesScreen(onOpenSource = {}, onAddSource = {}, onEditSource = {}) }
        // The account is added after the list is composed, so the list must pick up the change.
        runBlocking { activity.sourceRepository.addXtream("Démo", Stub.base, "demo", "demo", epgEnabled = false).getOrThrow() }
        assertTrue(texts().toString(), waitFor { "Démo" in texts() })
        // 8, 3 and 2 are the live, movie and series counts, the same values the add test reads
        // from the stored source.
        assertTrue(texts().toString(), texts().containsAll(listOf("Accès Xtream · ${Stub.base}", "8", "3", "2")))

        click("Renommer")
        type("Nom affiché", "Ma liste")
        click("Enregistrer")
        assertTrue(texts().toString(), waitFor { "Ma liste" in texts() && "Démo" !in texts() })

        // The first click hits the row's delete control; the second confirms it.
        click("Supprimer")
        click("Supprimer")
        assertTrue(texts().toString(), waitFor { "Aucune liste" in texts() })
        // Deletion must reach the repository, not only the screen.
        assertTrue(runBlocking { activity.sourceRepository.sources.first() }.isEmpty())
    }

    @Test
    fun addSourceRefusesAnEmptyFormThenAddsAnXtreamAccount() {
        val created = mutableListOf<Long>()
        val activity = behindTheLock { AddSourceScreen(onBack = {}, onCreated = { created += it }) }
        assertTrue(texts().toString(), waitFor { "Ajouter ma liste" in texts() })
        click("Ajouter ma liste")
        // The wait is bounded by 1_000 and must come back false, since an empty form creates
        // nothing.
        assertFalse(waitFor(1_000) { created.isNotEmpty() })

        // The server, user and password fields appear only after the Xtream kind is picked.
        click("Xtream")
        assertTrue(texts().toString(), waitFor { "Adresse du serveur" in texts() })
        type("Adresse du serveur", Stub.base)
        type("Identifiant", "demo")
        type("Mot de passe", "demo")
        click("Ajouter ma liste")
        assertTrue(texts().toString(), waitFor { created.isNotEmpty() })
        // single fails if the form reported more than one created id.
        val source = runBlocking { activity.sourceRepository.get(created.single()) }!!
        assertEquals(listOf(8, 3, 2), listOf(source.liveCount, source.movieCount, source.seriesCount))
    }

    @Test
    fun editsASourceFromTheList() {
        lateinit var nav: NavHostController
        val activity = behindTheLock { nav = rememberNavController(); AppNavHost(nav) }
        val id = runBlocking { activity.sourceRepository.addXtream("Démo", Stub.base, "demo", "demo", epgEnabled = false) }.getOrThrow()
        nav.navigate(SourcesRoute)
        click("Modifier")
        assertTrue(texts().toString(), waitFor { texts().containsAll(listOf("Modifier ma liste", "Type : Xtream Codes")) })
        type("Nom de la liste", "Salon")
        click("Enregistrer")
        assertTrue(texts().toString(), waitFor { "Mes listes de lecture" in texts() && "Salon" in texts() })
        // Renaming leaves the stored username as it was.
        assertEquals("demo", runBlocking { activity.sourceRepository.get(id) }!!.username)
    }
}
