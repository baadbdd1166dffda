/*
 * Scrolls the episode row to a target index and moves focus to an episode, guarded by a flag
 * shared with the caller. A pending restore in the view model overrides the flag and prefers the
 * remembered episode's requester; otherwise the target episode is focused.
 */
package com.welsaza.tv.ui.seasons

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

class ScrollToFocusedEpisode(private val viewModel: SeasonsViewModel, private val targetIndex: Int, private val episodesRowState: LazyListState, private val episodeFocusRequesters: SnapshotStateMap<Long, FocusRequester>, private val selectedSeasonEpisodes: State<List<LogicalMediaItem>>, private val hasFocusBeenRestored: MutableState<Boolean>) {
    suspend fun run() {
        if (selectedSeasonEpisodes.value.isEmpty()) return
        // Runs once per flag unless the view model requests another restore.
        if (hasFocusBeenRestored.value && !viewModel.pendingFocusRestore) return
        hasFocusBeenRestored.value = true
        // Lets other queued work run before scrolling and focusing.
        yield()
        val epId = if (viewModel.pendingFocusRestore) viewModel.lastFocusedEpisodeId else null
        // Cleared right after reading so the same episode is not restored again.
        viewModel.pendingFocusRestore = false
        // Index zero needs no scroll; for example, targetIndex 3 scrolls item 3 to the row's
        // start, then waits.
        if (targetIndex > 0) {
            episodesRowState.scrollToItem(targetIndex)
            // Give the scrolled-in items time to attach before requesting focus
            delay(100L)
        }
        // Null when no restore is pending or that episode has no requester, which falls back to
        // the target index.
        val focusRequester = if (epId != null) episodeFocusRequesters.get(epId) else null
        try {
            if (focusRequester != null) {
                focusRequester.requestFocus()
            } else if (selectedSeasonEpisodes.value.isNotEmpty()) {
                episodeFocusRequesters.get(selectedSeasonEpisodes.value.get(targetIndex).item.id)?.requestFocus()
            }
        } catch (e: Exception) {
            Log.w("SeasonsScreen", "Could not focus target episode index " + targetIndex + ": " + e.message)
        }
        return
    }
}
