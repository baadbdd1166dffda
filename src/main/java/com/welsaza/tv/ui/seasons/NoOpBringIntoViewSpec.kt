package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec

/**
 * A custom implementation of [BringIntoViewSpec] that does nothing.
 *
 * This can be used to prevent Compose from automatically scrolling
 * focused elements into view within a scrollable container.
 *
 * The [calculateScrollDistance] method is overridden to always
 * return 0, effectively disabling any automatic scrolling.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class NoOpBringIntoViewSpec : BringIntoViewSpec {
  /**
   * Offset, size and containerSize are all ignored, so a container using this spec must be
   * scrolled some other way.
   */
  override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
    0f
}
