package com.welsaza.tv.source.smb

/**
 * Private, so it is file-scoped and doesn't clash with the TAG in SmbImageFetcher.kt.
 */
private const val TAG = "SmbRepo"

/** Minimum file size (1 MiB) for a file to count as media. */
private const val MIN_MEDIA_SIZE_BYTES = 1L * 1024 * 1024
