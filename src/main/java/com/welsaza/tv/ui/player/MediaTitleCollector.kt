/*
 * Maps each logical media item to its metadata title, emitting null when either the item or its
 * metadata is null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class MediaTitleCollector(private val collector: FlowCollector<String?>) :
    FlowCollector<LogicalMediaItem?> {
  override suspend fun emit(value: LogicalMediaItem?) {
    collector.emit(value?.metadata?.title)
  }
}
