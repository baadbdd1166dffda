/*
 * A person's movie and TV credits, split into cast and crew entries; either list may be null.
 */
package com.welsaza.tv.data.model

data class TmdbCombinedCredits(
    val cast: List<TmdbPersonCreditEntry>?,
    val crew: List<TmdbPersonCreditEntry>?
)
