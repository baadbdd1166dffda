/*
 * Wraps another collector and passes a value on only when it is not blank; BulkFixFilterFlow wraps
 * each of its collectors in one.
 */
package com.welsaza.tv.ui.settings.bulk

import kotlinx.coroutines.flow.FlowCollector

// Forwards only non-blank strings downstream.
internal class BulkFixFilterCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.isNotBlank()) downstream.emit(value)
    }
}
