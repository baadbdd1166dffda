package com.welsaza.tv.source.local

private const val TAG = "LocalStorageRepo"

// Smallest file size (1 MiB) treated as media.
private const val MIN_MEDIA_SIZE_BYTES = 1_048_576L
