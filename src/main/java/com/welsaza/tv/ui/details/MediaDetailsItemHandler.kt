package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.update

class MediaDetailsItemHandler(
    private val model: DetailsViewModel
) {
    suspend fun handle(item: LogicalMediaItem?): Unit {
        // A null item leaves the UI state untouched.
        if (item != null) {
            // Only the first state flag is reset; the other fields keep their values.
            model._uiState.update { it.copy(false) }
        }
    }
}
