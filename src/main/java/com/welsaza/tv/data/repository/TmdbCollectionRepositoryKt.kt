package com.welsaza.tv.data.repository

private const val TAG = "TmdbCollectionRepo"

/**
 * TMDB file paths start with "/", so joining gives e.g. ".../t/p/w342/x.jpg".
 */
private const val TMDB_IMAGE_BASE_URL = "https://image.tmdb.org/t/p/"

private const val COLLECTION_POSTER_SIZE = "w342"

private const val COLLECTION_BACKDROP_SIZE = "original"

/** Full TMDB image URL for [filePath] at [size], or null when the path is missing or blank. */
internal fun buildTmdbImageUrl(filePath: String?, size: String): String? =
    filePath?.takeIf { !it.isBlank() }?.let { "$TMDB_IMAGE_BASE_URL$size$it" }
