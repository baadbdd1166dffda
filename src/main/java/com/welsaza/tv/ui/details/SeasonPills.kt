/*
 * Draws one Pill per season number. Season 0 is labelled "Specials" and any other season "Season
 * N". The pill matching selectedSeason is highlighted, and a click writes that number back. For
 * example, seasons [0, 1, 2] give "Specials", "Season 1" and "Season 2", and only the "Specials"
 * pill gets the focus requester, so it is the single target that requester can focus.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.ui.components.Pill
import com.welsaza.tv.ui.components.PillWidth

private class SeasonPills(
    private val seasons: List<Int>,
    private val selectedSeason: MutableState<Int>,
    private val seasonPillFocusRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        seasons.forEachIndexed { index, seasonNumber ->
            val label = if (seasonNumber == 0) "Specials" else "Season $seasonNumber"
            com.welsaza.tv.ui.components.Pill(
                label = label,
                isSelected = seasonNumber == selectedSeason.value,
                onClick = { selectedSeason.value = seasonNumber },
                width = PillWidth.HUG,
                // Only the first pill takes the focus requester
                focusRequester = if (index == 0) seasonPillFocusRequester else null,
            )
        }
    }
}
