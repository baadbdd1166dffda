/*
 * Wraps a downstream collector and, before forwarding each list, drops user state that belongs to
 * other users. With a null user id, lists pass through unchanged. Otherwise each item is copied,
 * and its userState is kept only when its userId matches.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class UserStateMappingCollector(
    private val downstream: FlowCollector<List<LogicalMediaItem>>,
    private val userId: String?
) : FlowCollector<List<LogicalMediaItem>> {
    override suspend fun emit(value: List<LogicalMediaItem>) {
        val mapped = if (userId == null) {
            value
        } else {
            value.map { item ->
                item.copy(
                    userState = item.userState?.takeIf { it.userId == userId }
                )
            }
        }
        downstream.emit(mapped)
    }
}
