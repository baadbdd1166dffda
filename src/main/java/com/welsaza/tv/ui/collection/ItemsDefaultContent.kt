/*
 * Supplies the body of each cell in a lazy grid of LogicalMediaItem entries: for a cell index it
 * looks up the item and composes GridLibraryItem with a click callback and a focus callback. Each
 * callback is kept in the composer's remembered slots inside its own replace group, and is rebuilt
 * only when the inputs it captures report a change. The focus callback is given
 * focusedMovieDelegate, so the grid's focused item is written to state owned by the caller.
 */
package com.welsaza.tv.ui.collection

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.welsaza.tv.data.db.models.LogicalMediaItem

// Content lambda
internal class ItemsDefaultContent(
    private val items: List<LogicalMediaItem>,
    private val onMovieClick: (LogicalMediaItem) -> Unit,
    private val focusedMovieDelegate: MutableState<LogicalMediaItem?>,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {

    /**
     * Content block of the [LazyGridItemScope] items, called with the index of the item to compose.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
        // dirty starts as the caller's change flags; when the scope bits are empty, the composer
        // decides, merging in 4 if the scope changed and 2 if not.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(lazyGridItemScope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            // The index uses the 0x30 bits in the same way: 32 if index differs from the last
            // composition, 16 if not.
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed
        if ((dirty and 0x93) == 146 && composer.skipping) {
            // Skipping needs dirty masked by 0x93 to equal 146, which is bits 2, 16 and 128 set
            // and bit 1 clear; with changed = 0 and both inputs unchanged, dirty = 18, which masks
            // to 18, so the body is composed again.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    699646206, dirty, -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)"
                )
            }
            // items[index] throws IndexOutOfBoundsException if the grid asks for an index past the
            // list captured at construction, so the list and the grid's item count must match.
            val item = items[index]
            composer.startReplaceGroup(-820533301)

            composer.startReplaceGroup(250629270)
            // The click handler captures both onMovieClick and item, so a change in either builds
            // a new one; or, not ||, makes both changed calls run so each value is recorded.
            val clickChanged = composer.changed(onMovieClick) or composer.changed(item)
            var onClickValue = composer.rememberedValue()
            // Composer.Empty means the slot holds nothing yet, as on the first composition of this
            // cell.
            if (clickChanged || onClickValue === Composer.Empty) {
                onClickValue = GridMovieClickHandler(onMovieClick, item)
                composer.updateRememberedValue(onClickValue)
            }
            val onClick = onClickValue as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(250631983)
            // Only item is checked, so this handler is rebuilt when item changes, not when
            // focusedMovieDelegate does.
            val itemChanged = composer.changed(item)
            var onFocusValue = composer.rememberedValue()
            if (itemChanged || onFocusValue === Composer.Empty) {
                onFocusValue = GridMovieFocusHandler(item, focusedMovieDelegate)
                composer.updateRememberedValue(onFocusValue)
            }
            val onFocus = onFocusValue as () -> Unit
            composer.endReplaceGroup()

            // Passing 0 gives GridLibraryItem no change information, so it checks its own inputs.
            GridLibraryItem(item, onClick, onFocus, composer, 0)
            // Closes the outer group opened after the item lookup; starts and ends must stay
            // balanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
