/*
 * Renders one lazy-list slot. It takes the element at the given index from items, casts it to
 * GenreShelf and composes CompactGenreShelf for it inside a replace group. It skips the whole slot
 * when the composer reports that nothing changed.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.welsaza.tv.ui.genre.GenreShelf

private class CompactGenreShelfItem(
    private val items: List<Any?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits under 0x6 are filled only when the caller left them zero: 0x4 if scope changed, 0x2
        // if it did not.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        if (dirty and 0x93 != 0x92 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // Every element must be a GenreShelf and index must be within bounds, otherwise this
            // line throws.
            val shelf = items.get(index) as GenreShelf
            composer.startReplaceGroup(1525181231)
            CompactGenreShelf(shelf, composer, 0x8)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
