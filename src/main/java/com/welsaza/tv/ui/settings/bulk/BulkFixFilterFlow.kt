/*
 * A cold flow that drops blank strings; each collect call collects upstream again, through a fresh
 * BulkFixFilterCollector around the caller's collector.
 */
package com.welsaza.tv.ui.settings.bulk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BulkFixFilterFlow(
    private val upstream: Flow<String>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(BulkFixFilterCollector(collector))
    }
}
