/*
 * Maps each upstream item to its metadata title, passing null downstream when the item or its
 * metadata is missing.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class SeasonTitleCollector<T>(
    private val collector: FlowCollector<String?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val item = value as LogicalMediaItem?
        collector.emit(item?.metadata?.title)
    }
}
