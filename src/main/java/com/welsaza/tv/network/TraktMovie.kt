/*
 * A movie as Trakt returns it; only ids is required.
 */
package com.welsaza.tv.network

data class TraktMovie(
    val title: String? = null,
    val year: Int? = null,
    val ids: TraktIds
)
