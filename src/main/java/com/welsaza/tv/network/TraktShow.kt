/*
 * A show as Trakt returns it; only ids is required.
 */
package com.welsaza.tv.network

data class TraktShow(
    val title: String? = null,
    val year: Int? = null,
    val ids: TraktIds
)
