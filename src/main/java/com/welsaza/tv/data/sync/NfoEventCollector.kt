/*
 * Sorts one NFO event into the caller's lists: Found events go in whole, Removed events by their
 * pathLower.
 */
package com.welsaza.tv.data.sync

internal fun collectNfoEvent(
    event: NfoEvent,
    discoveredNfos: MutableList<NfoEvent.Found>,
    removedNfoPaths: MutableList<String>,
) {
    when (event) {
        is NfoEvent.Found -> discoveredNfos.add(event)
        is NfoEvent.Removed -> removedNfoPaths.add(event.pathLower)
    }
}
