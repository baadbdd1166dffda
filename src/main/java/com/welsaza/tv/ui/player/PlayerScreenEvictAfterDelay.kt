/*
 * Evicts the view model's streaming connection pool once the given pause threshold has elapsed.
 */
package com.welsaza.tv.ui.player

import kotlinx.coroutines.delay

private suspend fun evictStreamingConnectionPoolAfterDelay(
    longPauseThresholdMs: Long,
    playerViewModel: PlayerViewModel
) {
    delay(longPauseThresholdMs)
    playerViewModel.evictStreamingConnectionPool()
}
