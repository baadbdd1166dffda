/*
 * Adapts a nullable settings stream into one Boolean per value, telling whether subtitles start
 * enabled.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.FlowCollector

class SubtitlesEnabledCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<UserSettings?> {
    override suspend fun emit(value: UserSettings?) {
        // A null settings value yields false, so subtitles default to off.
        val enabled = value?.subtitlesEnabledByDefault ?: false
        collector.emit(enabled)
    }
}
