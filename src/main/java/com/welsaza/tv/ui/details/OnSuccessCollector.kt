package com.welsaza.tv.ui.details

import kotlinx.coroutines.flow.FlowCollector

/** Passes each emitted id to onSuccess. */
private class OnSuccessCollector(
    private val onSuccess: (newItemId: Long) -> Unit
) : FlowCollector<Long> {
    /**
     * Runs onSuccess once per emitted id, inside the collecting coroutine.
     */
    override suspend fun emit(value: Long) = onSuccess(value)
}
