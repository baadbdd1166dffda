package com.welsaza.tv.ui.details

import kotlinx.coroutines.flow.FlowCollector

/** Forwards each emitted show-fix success value to [onShowFixSuccess]. */
private class ShowFixSuccessCollector(
    private val onShowFixSuccess: (Long) -> Unit,
) : FlowCollector<Long> {
    /**
     * The callback runs inline, so emission waits until it returns.
     */
    override suspend fun emit(value: Long) = onShowFixSuccess(value)
}
