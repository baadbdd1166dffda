/*
 * Wraps a flow of lists so each list reaches the collector as a connection-error string, through
 * ConnectionErrorCollector.
 */
package com.welsaza.tv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectionErrorFlow(private val source: Flow<List<*>>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(ConnectionErrorCollector(collector))
    }
}
