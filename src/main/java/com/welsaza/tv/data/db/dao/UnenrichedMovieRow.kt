/*
 * Holds a media item id with its nullable title and release year.
 */
package com.welsaza.tv.data.db.dao

data class UnenrichedMovieRow(
    val mediaItemId: Long,
    val title: String?,
    val releaseYear: Int?,
)
