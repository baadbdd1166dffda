/*
 * Supplies the credits flow for each emitted item. Movies and episodes get the DAO's live credits
 * by item id, and any other case gets one empty list.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

@OptIn(ExperimentalCoroutinesApi::class)
internal class MediaItemCreditsFlatMap(
    private val model: DetailsViewModel,
) : suspend (FlowCollector<Any?>, LogicalMediaItem?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: LogicalMediaItem?) {
        val item = value?.item
        // A null item, or any other type such as SHOW, falls to the else branch, so those cases
        // still produce an emission instead of none.
        if (item != null && (item.type == MediaItemType.MOVIE || item.type == MediaItemType.EPISODE)) {
            collector.emitAll(model.mediaItemCreditDao.observeCreditsForItem(item.id))
        } else {
            collector.emitAll(flowOf(emptyList<Any?>()))
        }
    }
}
