/*
 * Draws one selectable pill for each `UnavailableFilter` entry, labelled with how many unavailable
 * items that filter matches.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welsaza.tv.data.db.models.UnavailableItem
import com.welsaza.tv.ui.components.Pill
import com.welsaza.tv.ui.components.PillSize

@Composable
internal fun RowScope.UnavailableFilterPillContent(
    unavailableItems: State<List<UnavailableItem>>,
    activeFilter: MutableState<UnavailableFilter>,
) {
  UnavailableFilter.entries.forEach { filter ->
    // A filter without a type counts every item.
    val count =
        if (filter.type == null) unavailableItems.value.size
        else unavailableItems.value.count { it.item.type == filter.type }
    // A filter labelled X that matches 3 items shows "X (3)".
    val label = "${filter.label} ($count)"
    // Clicking writes the filter into the shared state, so pills that read `activeFilter`
    // recompose with the new selection.
    val selected = activeFilter.value == filter
    Pill(
        label = label,
        selected = selected,
        onClick = { activeFilter.value = filter },
        size = PillSize.MD,
    )
  }
}
