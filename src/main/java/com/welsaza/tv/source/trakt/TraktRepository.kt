package com.welsaza.tv.source.trakt

/**
 * Private top-level constants here are visible only within this file.
 */
private const val TAG = "TraktRepository"

// Refresh roughly 6 hours before the access token's stored expiry.
private const val REFRESH_BUFFER_SECONDS = 6 * 60 * 60L

/** Age (6 hours) after which the last health check is considered stale. */
private const val HEALTH_CHECK_STALENESS_MS = 6 * 60 * 60L * 1000L
