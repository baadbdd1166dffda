/*
 * Wraps an upstream movie-list flow so that each collect call passes it through a new
 * GenreShelfMappingCollector, which emits one sorted shelf list per upstream list.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.genre.GenreShelf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GenreShelfMappingFlow(
    private val upstream: Flow<List<LogicalMediaItem>>,
) : Flow<List<GenreShelf>> {
    override suspend fun collect(collector: FlowCollector<List<GenreShelf>>) {
        upstream.collect(GenreShelfMappingCollector(collector))
    }
}
