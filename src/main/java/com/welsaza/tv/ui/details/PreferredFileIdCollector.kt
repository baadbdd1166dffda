/*
 * Forwards only the preferred file id from each emitted item's user state to a Long? collector,
 * and passes null when the item or its user state is null.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class PreferredFileIdCollector(
    private val downstream: FlowCollector<Long?>,
) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        downstream.emit(value?.userState?.preferredFileId)
    }
}
