package com.welsaza.tv.data.db

/**
 * Track kinds, persisted by name through TrackKindConverter, so renaming breaks stored rows.
 */
enum class TrackKind {
    VIDEO,
    AUDIO,
    TEXT
}
