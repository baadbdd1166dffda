/*
 * Forwards each item's season number downstream, emitting null when the item, its inner item or
 * the number itself is missing.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

class SeasonNumberCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Int?>
) : kotlinx.coroutines.flow.FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        downstream.emit(value?.item?.seasonNumber)
    }
}
