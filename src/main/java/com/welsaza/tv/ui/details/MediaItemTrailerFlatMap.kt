/*
 * Chooses a trailer source per item. Movies and shows observe the trailer stored with their id as
 * parent, while other types or a null item emit a single null MediaItem.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

@OptIn(ExperimentalCoroutinesApi::class)
internal class MediaItemTrailerFlatMap(
    private val model: DetailsViewModel,
) : suspend (FlowCollector<Any?>, LogicalMediaItem?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: LogicalMediaItem?) {
        val item = value?.item
        // Unlike the credits block, episodes are excluded here and shows are included.
        if (item != null && (item.type == MediaItemType.MOVIE || item.type == MediaItemType.SHOW)) {
            collector.emitAll(model.mediaItemDao.observeTrailerByParent(item.id))
        } else {
            // Emitting null rather than nothing gives downstream an explicit no-trailer value for
            // the excluded cases.
            collector.emitAll(flowOf<MediaItem?>(null))
        }
    }
}
