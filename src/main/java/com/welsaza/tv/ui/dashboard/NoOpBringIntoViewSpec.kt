package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.gestures.BringIntoViewSpec

/** Returning 0 scroll distance tells Compose "item is fully visible — don't scroll the row". */
internal class NoOpBringIntoViewSpec : BringIntoViewSpec {
    /**
     * Offset and sizes are ignored, so bringing an item into view never scrolls the row.
     */
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float = 0f
}
