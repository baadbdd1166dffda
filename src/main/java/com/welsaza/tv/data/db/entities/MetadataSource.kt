package com.welsaza.tv.data.db.entities

/**
 * Source of a `MediaItem`'s metadata.
 */
enum class MetadataSource { TMDB, NFO, USER }
