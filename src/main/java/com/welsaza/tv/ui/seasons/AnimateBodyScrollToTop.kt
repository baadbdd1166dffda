/*
 * Animates the body scroll state back to its top offset, zero.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.ScrollState

class AnimateBodyScrollToTop(private val bodyScrollState: ScrollState) {
    suspend fun run() {
        bodyScrollState.animateScrollTo(0)
    }
}
