/*
 * Turns each preferences snapshot it receives into the flag for showing Premiumize in the library.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShowPremiumizeInLibraryCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unlike the connection flag, a missing key defaults to true.
        collector.emit(value[repository.showPremiumizeInLibrary] ?: true)
    }
}
