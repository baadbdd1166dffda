/*
 * Movie part of a scrobble request; title and year have no defaults.
 */
package com.welsaza.tv.network

data class TraktScrobbleMovie(
    val title: String?,
    val year: Int?,
    val ids: TraktIds
)
