/*
 * Supplies the body of each row in a lazy list of LogicalMediaItem entries: for an index it looks
 * up the item, keeps a focused flag and an interaction source for the row in remembered slots, and
 * composes MovieTitleItem. The row's modifier chain attaches a FocusRequester looked up by the
 * item's id, a focus-change handler that is given both the row flag and the shared
 * focusedMovieDelegate, and a click handler with no visual indication. The focus and click
 * handlers are kept across compositions and rebuilt only when their captured inputs change.
 */
package com.welsaza.tv.ui.collection

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged

import com.welsaza.tv.data.db.models.LogicalMediaItem

// Content lambda
internal class ItemsIndexedContent(
    private val items: List<LogicalMediaItem>,
    private val movieFocusRequesters: Map<Long, FocusRequester>,
    private val onMovieClick: (LogicalMediaItem) -> Unit,
    private val focusedMovieDelegate: MutableState<LogicalMediaItem?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Content block of the [LazyItemScope] items, called with the index of the item to compose.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 6) == 0) {
            // When the caller left the scope bits empty, the composer decides: 4 if the scope
            // changed, 2 if not.
            dirty = changed or (if (composer.changed(lazyItemScope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            // The index bits work the same way: 32 if index changed, 16 if not.
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed
        if ((dirty and 0x93) == 146 && composer.skipping) {
            // With changed = 0 and both inputs unchanged, dirty = 2 or 16 = 18, and 18 masked by
            // 0x93 is 18, not 146, so skipping also needs bit 128 from the caller.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
                )
            }
            // An index beyond the captured items list throws IndexOutOfBoundsException.
            val item = items[index]
            composer.startReplaceGroup(-92836471)

            // Focus state for this movie card
            composer.startReplaceGroup(-1111373961)
            var isFocusedValue = composer.rememberedValue()
            // The flag is created on the first composition of this row and kept afterwards; the
            // row reads it and hands it to MovieFocusChangedHandler.
            if (isFocusedValue === Composer.Empty) {
                isFocusedValue = mutableStateOf(false)
                composer.updateRememberedValue(isFocusedValue)
            }
            val isFocused = isFocusedValue as MutableState<Boolean>
            composer.endReplaceGroup()

            composer.startReplaceGroup(-1111370788)
            var interactionSourceValue = composer.rememberedValue()
            if (interactionSourceValue === Composer.Empty) {
                // One interaction source per row survives recomposition, so clickable is given the
                // same instance each time.
                interactionSourceValue = MutableInteractionSource()
                composer.updateRememberedValue(interactionSourceValue)
            }
            val interactionSource = interactionSourceValue as MutableInteractionSource
            composer.endReplaceGroup()

            // Determine if movie is focused
            val movieIsFocused = isFocused.value

            // Apply focus requester to the exact movie card that tracks this logical movie
            val focusModifier = Modifier
                .fillMaxWidth()
                .focusRequester(
                    movieFocusRequesters[item.item.id] ?: FocusRequester()
                )

            // When movieFocusRequesters has no entry for item.item.id, the fresh FocusRequester
            // attached above is not remembered, so a new one is made on every recomposition and no
            // outside holder can request focus on that row.
            composer.startReplaceGroup(-1111353422)
            // Only item is checked, so the handler is rebuilt when item changes; isFocused comes
            // from a slot that persists and focusedMovieDelegate is fixed by the constructor.
            val itemChanged = composer.changed(item)
            var onFocusChangedValue = composer.rememberedValue()
            if (itemChanged || onFocusChangedValue === Composer.Empty) {
                onFocusChangedValue = MovieFocusChangedHandler(item, isFocused, focusedMovieDelegate)
                composer.updateRememberedValue(onFocusChangedValue)
            }
            val onFocusChangedHandler = onFocusChangedValue as (FocusState) -> Unit
            composer.endReplaceGroup()
            // isFocused is passed to this handler, and movieIsFocused reads that state during
            // composition, so writing it makes the row compose again with the new value.
            val focusChangedModifier = focusModifier.onFocusChanged(onFocusChangedHandler)

            composer.startReplaceGroup(-1111337836)
            // or, not ||, keeps both changed calls running so the values of onMovieClick and item
            // are both recorded.
            val clickChanged = composer.changed(onMovieClick) or composer.changed(item)
            var onClickValue = composer.rememberedValue()
            if (clickChanged || onClickValue === Composer.Empty) {
                onClickValue = MovieClickHandler(onMovieClick, item)
                composer.updateRememberedValue(onClickValue)
            }
            val onClick = onClickValue as () -> Unit
            composer.endReplaceGroup()

            // indication = null means a click shows no ripple or other feedback; the focused flag
            // is passed to MovieTitleItem separately.
            MovieTitleItem(
                item,
                movieIsFocused,
                focusChangedModifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick
                ),
                composer,
                0,
                0
            )
            // Closes the outer group opened right after the item lookup; each start above has a
            // matching end.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
