/*
 * Exposes settings as a stream of preferred subtitle languages, collecting upstream again on each
 * collection through SubtitleLanguageCollector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings

class SubtitleLanguageFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<UserSettings?>
) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect(SubtitleLanguageCollector(collector))
    }
}
