/*
 * Suspends while the given scroll state animates to a target pixel offset.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.ScrollState

internal suspend fun scrollToTarget(bodyScrollState: ScrollState, target: Int) {
    bodyScrollState.animateScrollTo(target)
}
