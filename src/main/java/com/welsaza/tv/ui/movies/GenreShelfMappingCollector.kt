/*
 * Turns each movie list from upstream into genre shelves by filing every movie under each genre it
 * carries, dropping genres with too few movies, and emitting the shelves sorted alphabetically
 * ignoring case.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.genre.GenreShelf
import com.welsaza.tv.util.TmdbGenreNames
import kotlinx.coroutines.flow.FlowCollector

/** Minimum number of movies a genre needs to get its own shelf. */
private const val MIN_MOVIES_PER_GENRE_SHELF = 5

/** Collect upstream [List] of movies and map to sorted genre shelves. */
internal class GenreShelfMappingCollector(
    private val downstream: FlowCollector<List<GenreShelf>>,
) : FlowCollector<List<LogicalMediaItem>> {
    override suspend fun emit(value: List<LogicalMediaItem>) {
        val byGenre = mutableMapOf<String, MutableList<LogicalMediaItem>>()
        val displayNameByKey = mutableMapOf<String, String>()
        value.forEach { item ->
            val genres = item.metadata?.genresCsv?.split(',')
                ?.map { it.trim() }
                ?.filter { it.isNotEmpty() }
                .orEmpty()
            // Tags are deduplicated by lowercased display name, so a movie listing one genre
            // twice, or in two spellings with the same display name, is added to that shelf only
            // once.
            genres.distinctBy { TmdbGenreNames.displayName(it).lowercase() }.forEach { rawTag ->
                val display = TmdbGenreNames.displayName(rawTag)
                val key = display.lowercase()
                // The first spelling seen for a key becomes the shelf title.
                displayNameByKey.putIfAbsent(key, display)
                byGenre.getOrPut(key) { mutableListOf() }.add(item)
            }
        }
        val result = byGenre
            .filter { (_, movies) -> movies.size >= MIN_MOVIES_PER_GENRE_SHELF }
            .map { (lowerKey, movies) ->
                val display = displayNameByKey[lowerKey] ?: lowerKey
                // Movies are ordered by highest vote average first, then by newer release year,
                // then by title A to Z, with missing metadata counting as 0 or empty.
                GenreShelf(
                    genre = display,
                    items = movies.sortedWith(
                        compareByDescending<LogicalMediaItem> { it.metadata?.voteAverage ?: 0f }
                            .thenByDescending { it.metadata?.releaseYear ?: 0 }
                            .thenBy { it.metadata?.title.orEmpty() },
                    ),
                )
            }
            .distinctBy { it.genre.lowercase() }
            .sortedBy { it.genre.lowercase() }
        downstream.emit(result)
    }
}
