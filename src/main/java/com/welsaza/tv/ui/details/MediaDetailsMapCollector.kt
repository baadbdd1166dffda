/*
 * Forwards each upstream item downstream after clearing any user state whose userId differs from
 * the collector's userId.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

class MediaDetailsMapCollector(
    private val downstream: FlowCollector<in LogicalMediaItem?>,
    private val userId: String?
) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?): Unit {
        // Drops a user state that belongs to a different user.
        val item = if (value != null && userId != null) {
            value.copy(userState = value.userState?.takeIf { it.userId == userId })
        } else {
            // A null item, or a null userId, passes through untouched, so no state is dropped when
            // there is no user.
            value
        }
        downstream.emit(item)
    }
}
