package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a Flow<UserSettings?> to Flow<Boolean> that emits the subtitlesEnabledByDefault value,
 * or false if settings are null.
 */
class SubtitlesEnabledFlow(
    private val flow: Flow<UserSettings?>
) : Flow<Boolean> {
    /**
     * Values are mapped one for one, so equal consecutive values are passed on rather than
     * filtered out.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(SubtitlesEnabledCollector(collector))
    }
}
