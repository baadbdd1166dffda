/*
 * Composes the slot from a (focused, item) pair, choosing FocusedItemContent or
 * DefaultPosterContent in separate replace groups so that switching between them replaces the old
 * content.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.runtime.Composer

import com.welsaza.tv.data.db.models.LogicalMediaItem

/**
 * Content for the static focused slot: the focused item's details when focused,
 * otherwise the default poster.
 */
private class StaticFocusedSlotContent(
    private val isContinueWatching: Boolean,
    private val continueWatchingEpisodes: Map<Long, LogicalMediaItem>,
) : (Pair<Boolean, LogicalMediaItem>, Composer, Int) -> Unit {
    override fun invoke(destruct: Pair<Boolean, LogicalMediaItem>, composer: Composer, changed: Int) {
        var dirty = changed
        if (changed and 0xe == 0) {
            dirty = dirty or if (composer.changed(destruct)) 0x4 else 0x2
        }
        // Skips when the masked dirty bits equal 0x12 and the composer is skipping; for example,
        // an unchanged pair contributes 0x2, and the rest must come from changed.
        if (dirty and 0x5b != 0x12 || !composer.skipping) {
            val focused = destruct.component1()
            val item = destruct.component2()
            if (focused) {
                composer.startReplaceGroup(469338464)
                // The episode is looked up by item.item.id only for continue-watching rows; an id
                // missing from the map yields null.
                FocusedItemContent(item, isContinueWatching, if (isContinueWatching) continueWatchingEpisodes[item.item.id] else null, composer, 0x0, 0x0)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(469847856)
                DefaultPosterContent(item, composer, 0x0)
                composer.endReplaceGroup()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
