/*
 * Draws the mapping at an index as a filename row labelled S01E%02d; for example, episode 7 gives
 * S01E07.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class MappingRowContent(
    private val items: List<BulkReclassifyMapping>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mapping = items[index]
        // A null episodeNumber throws here, so items must hold only mapped files.
        MappingRow(
            filename = mapping.file.filename,
            episodeLabel = "S01E%02d".format(mapping.episodeNumber!!),
        )
    }
}
