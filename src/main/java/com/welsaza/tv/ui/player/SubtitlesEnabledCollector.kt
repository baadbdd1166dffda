/*
 * Maps each settings value to whether subtitles start enabled, treating missing settings as false.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings

class SubtitlesEnabledCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<UserSettings?> {
    override suspend fun emit(value: UserSettings?) {
        downstream.emit(value?.subtitlesEnabledByDefault ?: false)
    }
}
