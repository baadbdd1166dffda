/*
 * Animates the body scroll to a pixel offset, suspending until the animation ends.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.ScrollState

suspend fun scrollToTarget(bodyScrollState: ScrollState, target: Int) {
    bodyScrollState.animateScrollTo(target)
}
