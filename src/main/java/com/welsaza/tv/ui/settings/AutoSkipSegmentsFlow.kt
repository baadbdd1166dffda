/*
 * Turns the settings flow into a Boolean autoSkipSegments flow; each collect runs upstream through
 * a fresh AutoSkipSegmentsCollector.
 */
package com.welsaza.tv.ui.settings

class AutoSkipSegmentsFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<com.welsaza.tv.data.db.entities.UserSettings?>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
    upstream.collect(AutoSkipSegmentsCollector(collector))
  }
}
