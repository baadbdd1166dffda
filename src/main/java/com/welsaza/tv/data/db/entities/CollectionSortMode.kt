package com.welsaza.tv.data.db.entities

/**
 * Stored by name; TMDB_ORDER is the default of MediaCollectionV2.sortMode.
 */
enum class CollectionSortMode { TMDB_ORDER, RELEASE_DATE, MANUAL }
