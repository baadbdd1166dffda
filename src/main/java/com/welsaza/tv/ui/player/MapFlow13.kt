/*
 * Presents an untyped upstream as a Boolean flow by collecting it through
 * PlayerViewModelMapCollector13 wrapped around the caller's collector.
 */
package com.welsaza.tv.ui.player

class PlayerViewModelMapFlow13(
    private val upstream: kotlinx.coroutines.flow.Flow<Any?>
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect(PlayerViewModelMapCollector13(collector))
    }
}
