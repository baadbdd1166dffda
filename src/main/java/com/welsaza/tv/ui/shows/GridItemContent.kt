/*
 * Renders one grid cell per index. Each cell gets its show, a click callback that opens the show,
 * a focus callback and a focus requester.
 */
package com.welsaza.tv.ui.shows

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.welsaza.tv.data.db.models.LogicalMediaItem

class GridItemContent(
    private val items: List<LogicalMediaItem>,
    private val itemFocusRequesters: Map<Long, FocusRequester>,
    private val tvShowsViewModel: ShowsViewModel,
    private val onShowClick: (Long) -> Unit,
    private val focusedShowId: MutableState<Long?>
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val item = items[index]
        val onClick = RestoreFocusAndOpenShowFromGrid(tvShowsViewModel, onShowClick, item)

        val onFocus = FocusShowAction(item, tvShowsViewModel, focusedShowId)

        // If the map has no requester for this show's id, a new FocusRequester is used instead.
        // Nothing outside this call holds it, so focus can't be moved to that cell through the
        // map.
        GridShowItemV2(
            item = item,
            onClick = onClick,
            onFocus = onFocus,
            modifier = Modifier.focusRequester(itemFocusRequesters[item.item.id] ?: FocusRequester())
        )
    }

}
