package com.welsaza.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesRepositorySpecialInlinedCombine1(private val flows: Array<Flow<Boolean>>): Flow<Boolean> {
    // Emits true whenever at least one of the combined flows is true.
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Nothing is emitted until every flow has emitted once; an empty array emits nothing at
        // all.
        kotlinx.coroutines.flow.combine(*flows) { observedStates ->
          observedStates.any { it }
        }.collect(collector)
    }
}
