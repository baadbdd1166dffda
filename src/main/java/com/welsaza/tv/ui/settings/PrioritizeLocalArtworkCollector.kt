/*
 * Maps each settings value to its prioritizeLocalArtwork flag and forwards it; unlike the other
 * Boolean collectors, null settings become true.
 */
package com.welsaza.tv.ui.settings

class PrioritizeLocalArtworkCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<com.welsaza.tv.data.db.entities.UserSettings?> {
  override suspend fun emit(value: com.welsaza.tv.data.db.entities.UserSettings?) {
    collector.emit(value?.prioritizeLocalArtwork ?: true)
  }
}
