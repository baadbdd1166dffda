/*
 * Forwards each settings value's preferredAudioLanguage downstream; null settings are sent as
 * null, with no default language filled in.
 */
package com.welsaza.tv.ui.settings

class PreferredAudioLanguageCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>,
) : kotlinx.coroutines.flow.FlowCollector<com.welsaza.tv.data.db.entities.UserSettings?> {
  override suspend fun emit(value: com.welsaza.tv.data.db.entities.UserSettings?) {
    collector.emit(value?.preferredAudioLanguage)
  }
}
