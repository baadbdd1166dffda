/*
 * Maps each Preferences snapshot to subtitlesEnabledDefault and forwards it downstream. Subtitles
 * count as off by default when the key has never been written.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SubtitlesEnabledDefaultFlowCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit((value as Preferences)[repository.subtitlesEnabledDefault] ?: false)
    }
}
