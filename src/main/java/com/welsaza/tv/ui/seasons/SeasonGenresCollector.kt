/*
 * Maps each item from an upstream flow to its genres as display text via TmdbGenreNames.displayCsv
 * and passes that downstream.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.util.TmdbGenreNames
import kotlinx.coroutines.flow.FlowCollector

internal class SeasonGenresCollector<T>(
    private val collector: FlowCollector<String?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException for any non-null value that isn't a LogicalMediaItem;
        // a null value becomes a null item.
        @Suppress("UNCHECKED_CAST")
        val item = value as LogicalMediaItem?
        collector.emit(
            TmdbGenreNames.displayCsv(
                item?.metadata?.genresCsv,
                true,
            ),
        )
    }
}
