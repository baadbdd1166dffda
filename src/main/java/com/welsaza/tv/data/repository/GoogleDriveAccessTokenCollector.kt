/*
 * Turns each preferences snapshot it receives into the stored Google Drive access token for the
 * wrapped collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveAccessTokenCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits null.
        collector.emit(value[repository.googleDriveAccessToken])
    }
}
