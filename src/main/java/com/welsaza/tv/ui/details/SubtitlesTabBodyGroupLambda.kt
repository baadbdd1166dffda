package com.welsaza.tv.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackSource

// Header item of a subtitle group: source label followed by the number of tracks.
internal fun subtitlesTabBodyGroupLambda(
    source: TrackSource,
    group: List<Pair<MediaTrackV2, MediaFileInfo>>,
): @Composable LazyItemScope.() -> Unit = {
    SubtitleGroupHeader(subtitleSourceLabel(source) + " (" + group.size + ")")
}
