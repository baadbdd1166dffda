/*
 * Adapts a nullable settings stream into a Boolean stream, passing each converted value to the
 * wrapped collector.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.FlowCollector

class GroupMoviesCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<UserSettings?> {
    override suspend fun emit(value: UserSettings?) {
        // A null settings value yields true, so grouping defaults to on.
        val group = value?.groupMoviesInCollections ?: true
        collector.emit(group)
    }
}
