/*
 * Turns each list from upstream into one "Could not connect to:" message, joining the items with
 * commas.
 */
package com.welsaza.tv

import kotlinx.coroutines.flow.FlowCollector

class ConnectionErrorCollector(private val downstream: FlowCollector<String>) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        downstream.emit("Could not connect to: ${value.joinToString(", ")}")
    }
}
