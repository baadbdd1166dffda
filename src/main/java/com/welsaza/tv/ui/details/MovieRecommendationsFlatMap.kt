/*
 * Produces recommendations only for movies. A movie gets a flow that calls
 * model.loadRecommendations once and emits its result, and every other case emits one empty list.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

@OptIn(ExperimentalCoroutinesApi::class)
internal class MovieRecommendationsFlatMap(
    private val model: DetailsViewModel,
) : suspend (FlowCollector<Any?>, LogicalMediaItem?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: LogicalMediaItem?) {
        val item = value?.item
        if (item != null && item.type == MediaItemType.MOVIE) {
            collector.emitAll(
                flow {
                    emit(model.loadRecommendations(item))
                }
            )
        } else {
            collector.emitAll(flowOf(emptyList<Any?>()))
        }
    }
}
