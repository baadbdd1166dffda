package com.welsaza.tv.data.db

/** * Identifies where a collection originates from. * TMDB: collections fetched from TMDB. * USER: collections created by the user. */
enum class CollectionSource {
    /**
     * Stored by constant name through CollectionSourceConverter, so renaming a constant changes
     * how existing rows are read.
     */
    TMDB,
    USER
}
