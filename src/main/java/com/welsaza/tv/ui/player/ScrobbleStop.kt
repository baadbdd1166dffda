/*
 * Reports that playback has stopped, with its progress, to the Trakt scrobbler.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

suspend fun PlayerViewModel.scrobblePlaybackStopped(detail: LogicalMediaItem, progress: Float) {
    traktScrobbler.onStop(detail, progress)
}
