/*
 * Presents a flow of lists as a Boolean flow that reports whether each list has elements, through
 * NonEmptyCheckCollector.
 */
package com.welsaza.tv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonEmptyCheckFlow(private val source: Flow<List<*>>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NonEmptyCheckCollector(collector))
    }
}
