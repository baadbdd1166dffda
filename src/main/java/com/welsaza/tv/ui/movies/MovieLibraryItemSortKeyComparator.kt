package com.welsaza.tv.ui.movies

import com.welsaza.tv.util.librarySortKey

/**
 * A–Z comparator for [MovieLibraryItem] rows by [librarySortKey]. Collections are keyed
 * by their name in the global display language; movies like [LogicalMediaItemSortKeyComparator].
 */
internal class MovieLibraryItemSortKeyComparator(
    private val globalLang: String,
) : Comparator<MovieLibraryItem> {
    override fun compare(a: MovieLibraryItem, b: MovieLibraryItem): Int =
        compareValues(sortKey(a), sortKey(b))

    /**
     * A collection is keyed by its name alone, with globalLang as its language.
     */
    private fun sortKey(item: MovieLibraryItem): String = when (item) {
        is MovieLibraryItem.Collection -> librarySortKey(
            item.entity.name,
            language = globalLang,
        )

        is MovieLibraryItem.Movie -> {
            // This must build the same key as LogicalMediaItemSortKeyComparator, so movies sort
            // the same whether or not collections are grouped.
            val m = item.item.metadata
            librarySortKey(
                m?.title.orEmpty(),
                m?.originalTitle,
                m?.usedMetadataLanguage ?: m?.preferredMetadataLanguage,
                globalLang,
            )
        }
    }
}
