/*
 * Exposes settings as a Boolean stream of the subtitles-by-default flag, collecting upstream
 * through SubtitlesEnabledCollector each time.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings

class SubtitlesEnabledFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<UserSettings?>
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect(SubtitlesEnabledCollector(collector))
    }
}
