/*
 * Turns the settings flow into a Boolean displayPlayerStats flow; each collect runs upstream
 * through a fresh DisplayPlayerStatsCollector.
 */
package com.welsaza.tv.ui.settings

class DisplayPlayerStatsFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<com.welsaza.tv.data.db.entities.UserSettings?>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
    upstream.collect(DisplayPlayerStatsCollector(collector))
  }
}
