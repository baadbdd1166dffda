/*
 * Wraps a downstream collector so each emitted item keeps its user state only when that state
 * belongs to the given user; any other user's state becomes null before forwarding.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.FlowCollector

class UserStateCollector(
    private val collector: FlowCollector<LogicalMediaItem?>,
    private val userId: String?,
) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        // Without a user id the item is passed through unchanged
        val filtered = if (value != null && userId != null) {
            value.copy(
                userState = value.userState?.takeIf { it.userId == userId },
            )
        } else {
            value
        }
        collector.emit(filtered)
    }
}
