package com.welsaza.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that emits whether movies should be grouped into collections (default: true).
 */
val UserPreferencesRepository.GroupMoviesInCollectionsFlow: Flow<Boolean>
    get() = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Emits once per preferences update, even when only unrelated keys changed; nothing
            // filters out repeats here.
            userPreferencesFlow.collect(GroupMoviesInCollectionsFlowCollector(collector, this@GroupMoviesInCollectionsFlow))
        }
    }
