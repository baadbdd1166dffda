/*
 * Turns each preferences snapshot into an AudioPassthroughMode for a downstream collector, and
 * falls back to AUTO when the key is unset.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import com.welsaza.tv.data.AudioPassthroughMode

import kotlinx.coroutines.flow.FlowCollector

class AudioPassthroughModeFlowCollector(
    private val collector: FlowCollector<AudioPassthroughMode>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // valueOf throws IllegalArgumentException when the stored name matches no constant, which
        // ends the collection.
        return collector.emit(AudioPassthroughMode.valueOf(value[repository.audioPassthroughMode] ?: AudioPassthroughMode.AUTO.name))
    }
}
