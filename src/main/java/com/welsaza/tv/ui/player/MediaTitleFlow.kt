/*
 * Presents a media item flow as a title flow; collecting it collects the source and routes every
 * item through MediaTitleCollector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MediaTitleFlow(private val source: Flow<LogicalMediaItem?>) : Flow<String?> {
  override suspend fun collect(collector: FlowCollector<String?>) {
    source.collect(MediaTitleCollector(collector))
  }
}
