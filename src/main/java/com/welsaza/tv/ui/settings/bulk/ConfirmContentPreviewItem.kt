/*
 * Draws one lazy-list row by casting items[index] to BulkReassignItemPreview and passing it to
 * ItemPreviewBlock.
 */
package com.welsaza.tv.ui.settings.bulk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ConfirmContentPreviewItem(private val items: List<Any?>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the element is null or another type.
        val item = items[index] as BulkReassignItemPreview
        ItemPreviewBlock(item)
    }
}
