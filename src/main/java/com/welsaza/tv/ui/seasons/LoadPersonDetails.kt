/*
 * Emits the person details flow for the given creator into the caller's collector, or exactly one
 * null when the creator id is null.
 */
package com.welsaza.tv.ui.seasons

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Any?>.loadPersonDetails(
    viewModel: SeasonsViewModel,
    creatorId: Int?,
) {
    emitAll(
        if (creatorId == null) {
            kotlinx.coroutines.flow.flowOf(null)
        } else {
            personDetails(viewModel, creatorId)
        },
    )
}
