/*
 * Turns a nullable person id into a one-shot flow of that person's details from
 * model.loadPersonDetails, or a single null when no id is given.
 */
package com.welsaza.tv.ui.details

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

@OptIn(ExperimentalCoroutinesApi::class)
internal class PersonIdFlatMap(
    private val model: DetailsViewModel,
) : suspend (FlowCollector<Any?>, Int?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Int?) =
        collector.emitAll(
            value?.let {
                // The load runs only when emitAll collects this flow, and it emits exactly once
                // per id.
                flow {
                    emit(model.loadPersonDetails(it))
                }
            } ?: flowOf(null)
        )
}
