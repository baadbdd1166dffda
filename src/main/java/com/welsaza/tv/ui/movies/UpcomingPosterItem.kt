/*
 * Renders one slot of the upcoming row. It reads the element at index as a LogicalMediaItem and
 * composes UpcomingPoster with the row's focus flag. The work is wrapped in trace events when
 * tracing runs, and the slot is skipped when nothing changed.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.welsaza.tv.data.db.models.LogicalMediaItem

private class UpcomingPosterItem(
    private val items: List<Any?>,
    private val isShelfFocused: Boolean,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // For example, an unchanged scope (0x2) plus an unchanged index (0x10) gives 0x12;
        // skipping also needs 0x80 from changed to reach 0x92.
        if (dirty and 0x93 != 0x92 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val item = items.get(index) as LogicalMediaItem
            composer.startReplaceGroup(-1660145390)
            // The third argument is passed as null, and isShelfFocused is fixed when this object
            // is built.
            UpcomingPoster(item, isShelfFocused, null, composer, 0x0, 0x4)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
