/*
 * Wraps the Preferences flow so collectors receive only the stored client secret string, handing
 * the lookup for each snapshot to its matching collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveClientSecretFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            GoogleDriveClientSecretFlowCollector(collector, repository)
        )
    }
}
