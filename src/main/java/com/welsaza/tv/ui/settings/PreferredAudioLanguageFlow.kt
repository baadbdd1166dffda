/*
 * Turns the settings flow into a nullable audio-language flow; each collect runs upstream through
 * a fresh PreferredAudioLanguageCollector.
 */
package com.welsaza.tv.ui.settings

class PreferredAudioLanguageFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<com.welsaza.tv.data.db.entities.UserSettings?>,
) : kotlinx.coroutines.flow.Flow<String?> {
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
    upstream.collect(PreferredAudioLanguageCollector(collector))
  }
}
