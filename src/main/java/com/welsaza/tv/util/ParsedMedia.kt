package com.welsaza.tv.util

import com.welsaza.tv.data.db.MediaType

/**
 * What [FilenameParser.parse] reads from a file name and its pack/folder name. showTitle is set for
 * episodes only; searchTitlePrimary is the cleaned title to search TMDB with, searchTitleFallback
 * the whole name with separators turned into spaces.
 */
data class ParsedMedia(
    val title: String,
    val showTitle: String?,
    val year: Int?,
    val season: Int?,
    val episode: Int?,
    val mediaType: MediaType,
    val episodeTitle: String?,
    val searchTitlePrimary: String?,
    val searchTitleFallback: String?,
    val preferredMetadataLanguage: String?,
    val partNumber: Int?,
    val partLabel: String?,
)
