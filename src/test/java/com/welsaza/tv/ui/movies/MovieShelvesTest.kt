/*
 * Plain JVM tests of GenreShelfMappingFlow, movieItems grouping and MovieLibraryItem.sortLetter,
 * with no Android runtime. movie builds a LogicalMediaItem whose item and metadata share an id
 * taken from nextId, and shelves takes the first list GenreShelfMappingFlow emits over a one-value
 * flow.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.entities.CollectionSource
import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class MovieShelvesTest {
    /**
     * JUnit makes a new instance per test, so ids restart at 1 in each test.
     */
    private var nextId = 1L

    private fun movie(title: String, genres: String? = null, rating: Float? = null, tmdbCollectionId: Long? = null) =
        (nextId++).let { id ->
            LogicalMediaItem(
                item = MediaItem(id = id, type = MediaItemType.MOVIE),
                metadata = MediaMetadataV2(
                    mediaItemId = id, title = title, genresCsv = genres, voteAverage = rating,
                    tmdbCollectionId = tmdbCollectionId,
                ),
                userState = null,
            )
        }

    /**
     * flowOf emits once, so first() yields the shelves for exactly this list.
     */
    private fun shelves(movies: List<LogicalMediaItem>) = runBlocking { GenreShelfMappingFlow(flowOf(movies)).first() }

    @Test
    fun aGenreGetsAShelfFromFiveMoviesOnBestRatedFirst() {
        // TMDB genre ids and names meet on one shelf (28 is Action), titled as first seen.
        val action = (1..5).map { movie("Action $it", if (it % 2 == 1) "28, Drama" else "action", rating = it.toFloat()) }
        val drama = listOf(movie("Drama", "Drama"))  // Drama has four movies: no shelf

        // Odd-numbered Action movies also list Drama, so Drama counts movies 1, 3 and 5 plus the
        // lone Drama movie: four in all, one short of a shelf.
        val result = shelves(action + drama)

        assertEquals(listOf("Action"), result.map { it.genre })
        // Shelf items are ordered by voteAverage descending, ratings 5 down to 1.
        assertEquals(listOf("Action 5", "Action 4", "Action 3", "Action 2", "Action 1"), result.single().items.map { it.metadata?.title })
    }

    @Test
    fun aMovieCountsOnceOnAShelfItsGenresNameTwice() {
        val movies = (1..4).map { movie("Heist $it", "Crime") } + movie("Heat", "80, Crime")
        // Four Heist movies plus Heat counted once gives 5.
        assertEquals(5, shelves(movies).single { it.genre == "Crime" }.items.size)
    }

    @Test
    fun twoMoviesOfACollectionMakeOneTileOfThatCollection() = runBlocking {
        val collection = MediaCollectionV2(id = 42, collectionSource = CollectionSource.TMDB, tmdbCollectionId = 8091, name = "Alien Collection")
        val alien = movie("Alien", tmdbCollectionId = 8091)
        val aliens = movie("Aliens", tmdbCollectionId = 8091)
        val heat = movie("Heat")
        val admin = User(id = "admin", displayName = "Admin", isAdmin = true)

        // The third argument turns collection grouping on; the two collection members collapse
        // into one tile, sorted by title ahead of Heat.
        val grouped = movieItems(listOf(heat, aliens, alien), listOf(collection), true, admin, "en")
        assertEquals(listOf("Alien Collection", "Heat"), grouped.map { it.title })
        val tile = grouped.first() as MovieLibraryItem.Collection
        assertEquals(42L, tile.entity.id)
        // The tile holds both members whatever their input order.
        assertEquals(setOf(alien, aliens), tile.items.toSet())

        // Ungrouped, every movie stands alone in title order.
        assertEquals(listOf("Alien", "Aliens", "Heat"), movieItems(listOf(heat, aliens, alien), listOf(collection), false, admin, "en").map { it.title })
    }

    @Test
    fun theAlphabetRailLetterSkipsTheLeadingArticleOfTheTitlesLanguage() {
        // The article stripped depends on the language passed: "The" for "en", "Le" for "fr".
        assertEquals('M', MovieLibraryItem.Movie(movie("The Matrix")).sortLetter("en"))
        assertEquals('H', MovieLibraryItem.Movie(movie("Le Havre")).sortLetter("fr"))
        // Collection tiles follow the same rule on their name.
        assertEquals('A', MovieLibraryItem.Collection(
            MediaCollectionV2(collectionSource = CollectionSource.TMDB, name = "The Alien Collection"), emptyList(),
        ).sortLetter("en"))
        // Titles that start with a digit get no letter, so the rail has no entry for them.
        assertEquals(null, MovieLibraryItem.Movie(movie("2001: A Space Odyssey")).sortLetter("en"))
    }
}
