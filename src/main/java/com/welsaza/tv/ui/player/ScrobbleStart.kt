/*
 * Reports that playback has started, with its progress, to the Trakt scrobbler.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

suspend fun PlayerViewModel.scrobblePlaybackStarted(detail: LogicalMediaItem, progress: Float) {
    traktScrobbler.onStart(detail, progress)
}
