/*
 * Renders one entry of an indexed lazy row of LogicalMediaItem values as a RecentlyAddedMovieItem.
 * The list calls the boxed invoke, which unboxes and forwards to the int overload. That overload
 * decides from the change bits whether the row can be skipped, looks up the item by index and
 * keeps click and focus callbacks in the composer. Those callbacks stay the same instances across
 * recompositions until a value they capture changes. Groups are opened and closed in strict pairs,
 * and tracing starts only after the skip check, so a skipped row never ends a trace it did not
 * begin.
 */
package com.welsaza.tv.ui.dashboard;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.welsaza.tv.data.db.models.LogicalMediaItem;
import com.welsaza.tv.ui.components.RecentlyAddedMovieItemKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

/**
 * Holds the list and callbacks taken from the enclosing row so any index can be composed later;
 * every field is final.
 */
public final class RecentlyAddedMovieCarouselItem extends Lambda<Unit>
        implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    private final List<LogicalMediaItem> items;
    private final Function1<? super LogicalMediaItem, Unit> onItemClick;
    private final Function1<? super Integer, Unit> onItemIndexFocused;
    private final Function1<? super Long, Unit> onItemFocused;
    /**
     * Null means no item is waiting for focus; otherwise only the row whose index equals it is
     * flagged.
     */
    private final Integer pendingFocusIdx;
    private final Function0<Unit> onPendingFocusConsumed;

    public RecentlyAddedMovieCarouselItem(
            List<LogicalMediaItem> items,
            Function1<? super LogicalMediaItem, Unit> onItemClick,
            Function1<? super Integer, Unit> onItemIndexFocused,
            Function1<? super Long, Unit> onItemFocused,
            Integer pendingFocusIdx,
            Function0<Unit> onPendingFocusConsumed) {
        // The arity 4 passed to Lambda matches the four parameters of Function4.
        super(4);
        this.items = items;
        this.onItemClick = onItemClick;
        this.onItemIndexFocused = onItemIndexFocused;
        this.onItemFocused = onItemFocused;
        this.pendingFocusIdx = pendingFocusIdx;
        this.onPendingFocusConsumed = onPendingFocusConsumed;
    }

    @Override
    public Unit invoke(LazyItemScope scope, Integer index, Composer composer, Integer $changed) {
        // A null index or change value would throw here while unboxing.
        invoke(scope, index.intValue(), composer, $changed.intValue());
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void invoke(LazyItemScope scope, int index, Composer composer, int $changed) {
        ComposerKt.sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma");
        int $dirty = $changed;
        // Bits 2 and 4 record scope as unchanged (2) or changed (4), and are computed here only
        // when the caller left them unset; bits 16 and 32 below do the same for index.
        if (($changed & 6) == 0) {
            $dirty = $dirty | (composer.changed(scope) ? 4 : 2);
        }
        if (($changed & 48) == 0) {
            $dirty = $dirty | (composer.changed(index) ? 32 : 16);
        }
        // Skipping needs bits 2, 16 and 128 set with bit 1 clear. With $changed 0 and neither
        // scope nor index changed, $dirty is 18 and (18 & 147) ^ 146 is 128, so the row
        // recomposes; bit 128 can only come from the caller.
        if ((($dirty & 147) ^ 146) == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1091073711, $dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)");
        }
        // Throws for an index outside the list, so the list must match the count given to the lazy
        // row.
        LogicalMediaItem logical = items.get(index);
        composer.startReplaceGroup(-124234504);

        composer.startReplaceGroup(-281099768);
        // The click lambda captures both the callback and the item, so a change to either must
        // rebuild it.
        boolean clickChanged = composer.changed(onItemClick) | composer.changed(logical);
        Object rememberedClick = composer.rememberedValue();
        // Empty marks a slot never written, as on the first composition of this row.
        if (clickChanged || rememberedClick == Composer.Companion.getEmpty()) {
            Function0<Unit> created = () -> {
                onItemClick.invoke(logical);
                return Unit.INSTANCE;
            };
            rememberedClick = created;
            composer.updateRememberedValue(created);
        }
        Function0<Unit> onClick = (Function0<Unit>) rememberedClick;
        composer.endReplaceGroup();

        composer.startReplaceGroup(-281097748);
        boolean indexFocusedChanged = composer.changed(onItemIndexFocused);
        // Index counts as changed when its bits read 32; for bits 16 (unchanged) 16 ^ 48 is 32,
        // not above 32, so it is not rechecked, while values whose xor with 48 exceeds 32 fall
        // back to asking the composer.
        boolean focusChanged = ((($dirty & 0x70) ^ 0x30) > 32 && composer.changed(index) || ($dirty & 0x30) == 32)
                | indexFocusedChanged | composer.changed(onItemFocused) | composer.changed(logical);
        Object rememberedFocus = composer.rememberedValue();
        if (focusChanged || rememberedFocus == Composer.Companion.getEmpty()) {
            // Both String arguments are ignored; focus reports the row index first and then the
            // item id.
            Function2<String, String, Unit> created = (first, second) -> {
                onItemIndexFocused.invoke(index);
                onItemFocused.invoke(logical.getItem().getId());
                return Unit.INSTANCE;
            };
            rememberedFocus = created;
            composer.updateRememberedValue(created);
        }
        Function2<String, String, Unit> onFocused = (Function2<String, String, Unit>) rememberedFocus;
        composer.endReplaceGroup();

        boolean isPendingFocusIdx = pendingFocusIdx != null && pendingFocusIdx.intValue() == index;
        // Default mask 32: the sixth parameter keeps its default value.
        RecentlyAddedMovieItemKt.RecentlyAddedMovieItem(logical, onClick, onFocused, isPendingFocusIdx,
                onPendingFocusConsumed, false, composer, 0, 32);
        // Closes the group opened after the item lookup, balancing it after the inner groups have
        // closed.
        composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
