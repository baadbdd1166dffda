/*
 * A genre as listed in movie and show details: an id with an optional name.
 */
package com.welsaza.tv.data.model

data class TmdbGenre(
    val id: Int,
    val name: String?
)
