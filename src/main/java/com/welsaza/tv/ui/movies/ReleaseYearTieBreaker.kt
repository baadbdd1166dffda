package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.models.LogicalMediaItem

/**
 * Orders by [base] and breaks its ties by release year, newest first.
 * Items without a release year count as year 0 and so come last.
 */
internal class ReleaseYearTieBreaker(private val base: Comparator<LogicalMediaItem>) : Comparator<LogicalMediaItem> {
    override fun compare(a: LogicalMediaItem, b: LogicalMediaItem): Int {
        val c = base.compare(a, b)
        // Arguments are swapped to get newest first: for a=2021 and b=2019, compareValues(2019,
        // 2021) is negative, so a comes first.
        return if (c != 0) c else compareValues(b.metadata?.releaseYear ?: 0, a.metadata?.releaseYear ?: 0)
    }
}
