/*
 * Provides a Boolean flow saying whether the connected flag is set, built by running every
 * upstream snapshot through the matching collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsGoogleDriveConnectedFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            IsGoogleDriveConnectedFlowCollector(collector, repository)
        )
    }
}
