package com.welsaza.tv.data.db.entities

/**
 * Names must match the "TMDB_ORDER" default on MediaCollectionV2.sort_mode.
 */
enum class CollectionSortMode { TMDB_ORDER, RELEASE_DATE, MANUAL }
