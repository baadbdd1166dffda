/*
 * Forwards true for each non-empty list it receives and false for each empty one.
 */
package com.welsaza.tv

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        downstream.emit(value.isNotEmpty())
    }
}
