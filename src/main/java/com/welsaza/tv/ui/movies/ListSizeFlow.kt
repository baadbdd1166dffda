/*
 * Emits the size of each list the wrapped flow emits, so a three-item list becomes 3.
 */
package com.welsaza.tv.ui.movies

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListSizeFlow(
    private val flow: Flow<List<*>>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(object : FlowCollector<List<*>> {
            override suspend fun emit(value: List<*>) {
                collector.emit(value.size)
            }
        })
    }
}
