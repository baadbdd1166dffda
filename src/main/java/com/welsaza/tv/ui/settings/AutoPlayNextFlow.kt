/*
 * Turns the settings flow into a Boolean autoPlayNext flow; each collect runs upstream through a
 * fresh AutoPlayNextCollector.
 */
package com.welsaza.tv.ui.settings

class AutoPlayNextFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<com.welsaza.tv.data.db.entities.UserSettings?>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
    upstream.collect(AutoPlayNextCollector(collector))
  }
}
