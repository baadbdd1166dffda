package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.ScrollState

/**
 * Scrolls the body back to top.
 */
internal suspend fun scrollBodyToTop(bodyScrollState: ScrollState) {
    // Animates rather than jumping and suspends until it ends or is cancelled.
    bodyScrollState.animateScrollTo(0)
}
