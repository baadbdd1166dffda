/*
 * Callback that appends only Found NFO events to the caller-owned list, in arrival order.
 */
package com.welsaza.tv.data.sync

class DiscoveredNfoCollector(
    private val discoveredNfos: MutableList<NfoEvent.Found>
) {
    suspend operator fun invoke(event: NfoEvent) {
        if (event is NfoEvent.Found) discoveredNfos.add(event)
    }
}
