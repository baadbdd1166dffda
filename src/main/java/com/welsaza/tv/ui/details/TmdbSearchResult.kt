/*
 * Wraps a movie or TV show search hit so callers read the title, year, poster link and id without
 * checking which case it is.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.model.TmdbMovieBrief
import com.welsaza.tv.data.model.TmdbShowResult

sealed class TmdbSearchResult {
    data class Movie(val movie: TmdbMovieBrief) : TmdbSearchResult()
    data class TvShow(val show: TmdbShowResult) : TmdbSearchResult()

    /**
     * A null name becomes an empty string.
     */
    val title: String
        get() = when (this) {
            is Movie -> movie.title.orEmpty()
            is TvShow -> show.name.orEmpty()
        }

    /**
     * The first four characters of the date text, or null when there is no date.
     */
    val releaseYear: String?
        get() = when (this) {
            is Movie -> movie.releaseDate?.take(4)
            is TvShow -> show.firstAirDate?.take(4)
        }

    /**
     * Null without a poster path, otherwise the path appended to a fixed base address.
     */
    val posterUrl: String?
        get() = when (this) {
            is Movie -> movie.posterPath?.let { "https://image.tmdb.org/t/p/w200$it" }
            is TvShow -> show.posterPath?.let { "https://image.tmdb.org/t/p/w200$it" }
        }

    val id: Int
        get() = when (this) {
            is Movie -> movie.id
            is TvShow -> show.id
        }
}
