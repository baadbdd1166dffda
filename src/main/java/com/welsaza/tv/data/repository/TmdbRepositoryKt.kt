package com.welsaza.tv.data.repository

import java.util.Locale

private const val TAG = "TmdbRepositoryV2"

private const val TMDB_IMAGE_BASE_URL = "https://image.tmdb.org/t/p/"

private const val POSTER_SIZE = "w342"

private const val BACKDROP_SIZE = "original"

private const val LOGO_SIZE = "w500"

private const val STILL_SIZE = "original"

/**
 * 30 days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which exceeds Int range, so the L keeps it
 * Long.
 */
private const val STALE_THRESHOLD_MS = 30L * 24 * 3600 * 1000

// How long a "not_found" metadata verdict is trusted before the TMDB lookup is retried.
private const val NOT_FOUND_RETRY_THRESHOLD_MS = 7L * 24 * 3600 * 1000

private const val CAST_DISPLAY_CAP = 30

private const val DEFAULT_TMDB_LANGUAGE = "en-US"

/** Device locale region, with "US" when the locale has no region. */
internal val DEVICE_COUNTRY: String = Locale.getDefault().country.takeIf { it.isNotBlank() } ?: "US"
