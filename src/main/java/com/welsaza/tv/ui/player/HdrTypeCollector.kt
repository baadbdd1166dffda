/*
 * Reduces each emitted track list to the HDR type of its first video track.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.VideoHdrType
import kotlinx.coroutines.flow.FlowCollector

internal class HdrTypeCollector(private val collector: FlowCollector<VideoHdrType?>) :
    FlowCollector<List<MediaTrackV2>> {
  override suspend fun emit(value: List<MediaTrackV2>) {
    // Only the first VIDEO track counts; an empty list, a list without video, or a null
    // videoHdrType all emit null.
    collector.emit(value.firstOrNull { it.kind == TrackKind.VIDEO }?.videoHdrType)
  }
}
