package com.welsaza.tv.util

import com.welsaza.tv.data.model.TmdbGenre

/**
 * Metadata stores genres as a CSV of TMDB genre ids; these turn TMDB genre lists into that CSV and
 * stored values back into names. A value that is not a known id (an NFO genre name) is shown as
 * it is.
 */
object TmdbGenreNames {
    private val movieGenres = mapOf(
        28 to "Action", 12 to "Adventure", 16 to "Animation", 35 to "Comedy", 80 to "Crime",
        99 to "Documentary", 18 to "Drama", 10751 to "Family", 14 to "Fantasy", 36 to "History",
        27 to "Horror", 10402 to "Music", 9648 to "Mystery", 10749 to "Romance",
        878 to "Science Fiction", 10770 to "TV Movie", 53 to "Thriller", 10752 to "War", 37 to "Western",
    )

    private val tvGenres = mapOf(
        10759 to "Action & Adventure", 16 to "Animation", 35 to "Comedy", 80 to "Crime",
        99 to "Documentary", 18 to "Drama", 10751 to "Family", 10762 to "Kids", 9648 to "Mystery",
        10763 to "News", 10764 to "Reality", 10765 to "Sci-Fi & Fantasy", 10766 to "Soap",
        10767 to "Talk", 10768 to "War & Politics", 37 to "Western",
    )

    fun movieIdsCsv(genres: List<TmdbGenre>?): String? = idsCsv(genres)

    fun tvIdsCsv(genres: List<TmdbGenre>?): String? = idsCsv(genres)

    private fun idsCsv(genres: List<TmdbGenre>?): String? =
        genres?.map { it.id }?.distinct()?.joinToString(",")?.takeIf { it.isNotEmpty() }

    /** The name of one stored value; ids unknown to the one table are looked up in the other. */
    fun displayName(raw: String, isTv: Boolean = false): String {
        val value = raw.trim()
        val id = value.toIntOrNull() ?: return value
        val (first, second) = if (isTv) tvGenres to movieGenres else movieGenres to tvGenres
        return first[id] ?: second[id] ?: value
    }

    /** The stored CSV as names joined with ", ", or null when there is none. */
    fun displayCsv(csv: String?, isTv: Boolean = false): String? =
        csv?.split(',')
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.map { displayName(it, isTv) }
            ?.distinct()
            ?.joinToString(", ")
            ?.takeIf { it.isNotEmpty() }
}
