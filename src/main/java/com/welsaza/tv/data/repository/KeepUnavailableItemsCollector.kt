/*
 * Reads the keep-unavailable-items flag from every preferences snapshot and forwards it downstream
 * as a Boolean.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class KeepUnavailableItemsCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key means items are kept, because the flag defaults to true.
        collector.emit(value[repository.keepUnavailableItems] ?: true)
    }
}
