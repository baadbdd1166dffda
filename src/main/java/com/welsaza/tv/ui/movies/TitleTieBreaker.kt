package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.models.LogicalMediaItem

/**
 * Orders by [base] and breaks its ties by title (missing titles count as empty).
 */
internal class TitleTieBreaker(
    private val base: Comparator<LogicalMediaItem>,
) : Comparator<LogicalMediaItem> {
    override fun compare(a: LogicalMediaItem, b: LogicalMediaItem): Int {
        val c = base.compare(a, b)
        return if (c != 0) {
            c
        } else {
            // Plain case-sensitive String order, so "Zorro" sorts before "alien"; two untitled
            // items compare equal.
            compareValues(
                a.metadata?.title.orEmpty(),
                b.metadata?.title.orEmpty(),
            )
        }
    }
}
