/*
 * Exercises LibraryRepository's favourites and watch history over the in-memory database from
 * TestGraph. Every test item is a movie whose source row is inserted first, so the source id is a
 * real foreign key. The favourite test toggles twice and expects an empty list; the history test
 * stores progress and reads back where playback would resume.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.model.SourceType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryRepositoryTest {
    private val g = TestGraph()
    private val library = LibraryRepository(g.db)

    @After
    fun close() = g.close()

    /**
     * Inserts a source row and builds a movie item on it; each call adds a new source.
     */
    private suspend fun movie() = PlayableItem(
        g.db.sourceDao().insert(SourceEntity(name = "Films", type = SourceType.M3U_URL)),
        ContentKind.MOVIE,
        "http://127.0.0.1/film.mp4",
        "Film",
    )

    @Test
    fun favoriteToggles() = runBlocking {
        val item = movie()
        // `toggleFavorite` returns true when it adds the item and false when it removes it.
        assertTrue(library.toggleFavorite(item))
        assertEquals(setOf(item.key), library.favoriteKeys.first())
        assertFalse(library.toggleFavorite(item))
        assertTrue(library.favorites.first().isEmpty())
    }

    @Test
    fun historyResumesAndClears() = runBlocking {
        val item = movie()
        library.recordPlay(item)
        library.savePosition(item, 30_000, 100_000)
        // Recording the same play again must not reset the saved 30000.
        library.recordPlay(item)
        assertEquals(30_000L, library.resumePosition(item))
        library.savePosition(item, 99_000, 100_000)
        // At 99000 out of 100000 the movie counts as watched through, so playback resumes from 0
        // rather than from the saved position.
        assertEquals(0L, library.resumePosition(item))
        library.clearHistory()
        assertTrue(library.history.first().isEmpty())
    }
}
