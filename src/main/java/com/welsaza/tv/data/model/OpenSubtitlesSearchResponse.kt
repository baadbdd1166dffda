/*
 * Search reply holding a list of OsSubtitleItem results, which defaults to empty.
 */
package com.welsaza.tv.data.model

data class OpenSubtitlesSearchResponse(
    val data: List<OsSubtitleItem> = emptyList()
)
