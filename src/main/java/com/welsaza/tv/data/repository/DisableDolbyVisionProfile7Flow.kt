/*
 * Presents the Dolby Vision profile 7 setting as a cold Boolean flow by mapping every upstream
 * preferences snapshot through DisableDolbyVisionProfile7Collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisableDolbyVisionProfile7Flow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Upstream exceptions propagate to the caller unchanged, because the wrapper only maps
        // values.
        upstream.collect(DisableDolbyVisionProfile7Collector(collector, repository))
    }
}
