package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a Flow<UserSettings?> to Flow<Boolean> that emits the groupMoviesInCollections value,
 * or true if settings are null.
 */
class GroupMoviesFlow(
    private val flow: Flow<UserSettings?>
) : Flow<Boolean> {
    /**
     * Because each collect wraps the collector anew, the null default is applied to every
     * emission.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(GroupMoviesCollector(collector))
    }
}
