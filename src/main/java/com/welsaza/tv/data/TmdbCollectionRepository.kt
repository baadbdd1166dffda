package com.welsaza.tv.data

private const val TAG = "TmdbCollectionRepo"
/**
 * The size segment is followed directly by the file path, with no separator added.
 */
private const val TMDB_IMAGE_BASE_URL = "https://image.tmdb.org/t/p/"
private const val COLLECTION_BACKDROP_SIZE = "original"
private const val COLLECTION_LOGO_SIZE = "w500"

// Returns null when the file path is missing or blank
internal fun buildTmdbImageUrl(filePath: String?, size: String): String? =
    filePath?.takeIf { it.isNotBlank() }?.let { "$TMDB_IMAGE_BASE_URL$size$it" }
