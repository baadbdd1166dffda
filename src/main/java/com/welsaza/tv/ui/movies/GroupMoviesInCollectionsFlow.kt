/*
 * Turns each user settings value, null included, into whether movies are grouped in collections,
 * emitting one Boolean for each upstream emission.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupMoviesInCollectionsFlow(
    private val flow: Flow<UserSettings?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(object : FlowCollector<UserSettings?> {
            override suspend fun emit(userSettings: UserSettings?) {
                // Missing settings, or a null setting, default to true.
                collector.emit(userSettings?.groupMoviesInCollections ?: true)
            }
        })
    }
}
