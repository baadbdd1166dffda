/*
 * Draws one lazy-list row for a skipped item, showing only the item's title.
 */
package com.welsaza.tv.ui.settings.bulk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ConfirmContentSkippedItem(private val items: List<Any?>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the element is null or another type.
        val item = items[index] as BulkReassignItemPreview
        SkippedItemRow(item.itemTitle)
    }
}
