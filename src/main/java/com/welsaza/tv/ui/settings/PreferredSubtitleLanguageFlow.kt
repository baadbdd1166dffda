/*
 * Turns the settings flow into a nullable subtitle-language flow; each collect runs upstream
 * through a fresh PreferredSubtitleLanguageCollector.
 */
package com.welsaza.tv.ui.settings

class PreferredSubtitleLanguageFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<com.welsaza.tv.data.db.entities.UserSettings?>,
) : kotlinx.coroutines.flow.Flow<String?> {
  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
    upstream.collect(PreferredSubtitleLanguageCollector(collector))
  }
}
