/*
 * Draws the mapping at an index as an unassigned row, showing its filename with a dash instead of
 * an episode label; episodeNumber is never read.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class UnassignedMappingRowContent(
    private val items: List<BulkReclassifyMapping>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mapping = items[index]
        MappingRow(
            filename = mapping.file.filename,
            episodeLabel = "—",
            isUnassigned = true,
        )
    }
}
