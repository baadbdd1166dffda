package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

/**
 * Scrolls the season row to the selected season, if it is in the list.
 */
internal suspend fun scrollToSelectedSeason(
    seasonRowState: LazyListState,
    seasonNumbersDelegate: State<List<Int>>,
    selectedSeasonDelegate: State<Int?>
) {
    val seasons = seasonNumbers(seasonNumbersDelegate)
    val selected = selectedSeason(selectedSeasonDelegate)
    // Gives -1 when nothing is selected or the selected season is missing from the list. No scroll
    // happens in that case.
    val index = seasons.indexOf(selected)
    if (index >= 0) {
        seasonRowState.scrollToItem(index)
    }
}
