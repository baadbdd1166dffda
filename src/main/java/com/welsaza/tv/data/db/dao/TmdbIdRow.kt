/*
 * Holds a row id paired with its TMDB id.
 */
package com.welsaza.tv.data.db.dao

data class TmdbIdRow(val id: Long, val tmdbId: Long)
