/*
 * Renders the unavailable item at `index` as a row, taking its selected flag from the shared id
 * set and wiring the click and toggle callbacks for that item's id.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welsaza.tv.data.db.models.UnavailableItem

@Composable
internal fun LazyItemScope.UnavailableItemsRowContent(
    index: Int,
    items: List<UnavailableItem>,
    onItemClick: (Long) -> Unit,
    selectedIds: MutableState<Set<Long>>,
) {
  val item = items[index]
  val uItem = item.item
  val itemId = uItem.id
  val isSelected = itemId in selectedIds.value
  // The callbacks are remembered by id, so a row keeps the same callback objects across
  // recompositions.
  UnavailableItemRow(
      item = item,
      isSelected = isSelected,
      onClick = remember(onItemClick, itemId) { UnavailableItemClick(onItemClick, itemId) },
      onSelectionToggle =
          remember(itemId) { UnavailableItemSelectionToggle(itemId, selectedIds) },
  )
}
