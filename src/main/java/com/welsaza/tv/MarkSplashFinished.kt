/*
 * Suspends 1.5 seconds, then flags minimum splash time elapsed in UI state.
 */
package com.welsaza.tv

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

// ---------------------------------------------------------------------------
// Splash screen gating
// ---------------------------------------------------------------------------
internal suspend fun MainViewModel.markSplashFinished() {
    // Cancellation during this delay leaves the flag unset.
    delay(1500L)
    _uiState.update { it.copy(minSplashTimeElapsed = true) }
}
