/*
 * Reacts to each String value by emitting the details built from the DAO's observation of the
 * model's item, and hands every details value to the model as it passes.
 */
package com.welsaza.tv.ui.details

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onEach

@OptIn(ExperimentalCoroutinesApi::class)
internal class MediaItemIdFlatMap(
    private val model: DetailsViewModel,
) : suspend (FlowCollector<Any?>, String?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: String?) =
        collector.emitAll(
            model.mediaItemDao.observeById(model.mediaItemId)
                .mediaDetailsMap(value)
                .onEach { details -> model.onMediaDetailsLoaded(details) }
        )
}
