/*
 * Wraps a settings flow as a boolean flow; each collection subscribes to the source anew and maps
 * every emission through DisplayPlayerStatsCollector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DisplayPlayerStatsFlow(private val source: Flow<UserSettings?>) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    source.collect(DisplayPlayerStatsCollector(collector))
  }
}
