/*
 * Show part of a scrobble request; title and year have no defaults.
 */
package com.welsaza.tv.network

data class TraktScrobbleShow(
    val title: String?,
    val year: Int?,
    val ids: TraktIds
)
