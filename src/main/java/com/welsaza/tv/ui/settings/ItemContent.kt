package com.welsaza.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welsaza.tv.data.db.models.LogicalMediaItem

// Per-item content of the hidden items list: the first action opens the item,
// the second one toggles whether its id is in the selection.

class ItemContent(
    private val items: List<LogicalMediaItem>,
    private val onItemClick: (Long) -> Unit,
    private val selectedIds: MutableState<Set<Long>>
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val item       = items[i]
        val itemId     = item.item.id
        // Reading selectedIds.value during composition makes this row recompose when the selection
        // changes.
        val isSelected = itemId in selectedIds.value
        HiddenItemRow(
            item,
            isSelected,
            { onItemClick(itemId) },
            {
                // Rechecks the current set rather than the captured isSelected, so quick repeated
                // toggles stay consistent.
                selectedIds.value = if (itemId in selectedIds.value)
                    selectedIds.value - itemId
                else
                    selectedIds.value + itemId
            }
        )
    }
}
