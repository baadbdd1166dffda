/*
 * Presents a flow of lists as a Boolean flow that tells whether each list has elements, through
 * NonEmptyCollector.
 */
package com.welsaza.tv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonEmptyFlow(private val source: Flow<List<*>>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NonEmptyCollector(collector))
    }
}
