package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.util.librarySortKey

/**
 * A–Z comparator for [LogicalMediaItem]s by [librarySortKey], built from the title,
 * original title, the item's metadata language and the global display language.
 */
internal class LogicalMediaItemSortKeyComparator(
    private val globalLang: String,
) : Comparator<LogicalMediaItem> {
    override fun compare(a: LogicalMediaItem, b: LogicalMediaItem): Int =
        compareValues(sortKey(a), sortKey(b))

    /**
     * The used metadata language wins over the preferred one. The key is rebuilt on every
     * comparison, so a sort calls librarySortKey many times per item.
     */
    private fun sortKey(item: LogicalMediaItem) = librarySortKey(
        item.metadata?.title.orEmpty(),
        item.metadata?.originalTitle,
        item.metadata?.usedMetadataLanguage ?: item.metadata?.preferredMetadataLanguage,
        globalLang,
    )
}
