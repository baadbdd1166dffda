/*
 * Supplies the media files for each emitted LogicalMediaItem. Its signature matches a
 * transformLatest block on an item flow, and it reshapes every file-list emission from the DAO
 * through MediaFilesFlatMap.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal class LogicalMediaItemFlatMap(
    private val model: DetailsViewModel,
) : suspend (FlowCollector<Any?>, LogicalMediaItem?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: LogicalMediaItem?) =
        collector.emitAll(
            value?.let {
                // Only a non-null item subscribes to the DAO. A null item emits a single empty
                // list, so the file list downstream is cleared instead of left stale.
                model.mediaFileDao.observeFilesByItemId(it.item.id)
                    .transformLatest(MediaFilesFlatMap(model))
            } ?: flowOf(emptyList<Any?>())
        )
}
