/*
 * Derives a nullable HDR type flow from a track-list flow, emitting once per list through
 * HdrTypeCollector and re-subscribing to the source for every collector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.VideoHdrType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HdrTypeFlow(private val source: Flow<List<MediaTrackV2>>) : Flow<VideoHdrType?> {
  override suspend fun collect(collector: FlowCollector<VideoHdrType?>) {
    source.collect(HdrTypeCollector(collector))
  }
}
