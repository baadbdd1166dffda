/*
 * Renders one subtitle track row for each lazy list index.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welsaza.tv.data.db.entities.MediaTrackV2

/**
 * Only the pair's track reaches SubtitleTrackRow, and its file info is unused.
 */
fun subtitlesTabBodyItemContentLambda(
    items: List<Pair<MediaTrackV2, MediaFileInfo>>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (track, _) = items[index]
    SubtitleTrackRow(track)
}
