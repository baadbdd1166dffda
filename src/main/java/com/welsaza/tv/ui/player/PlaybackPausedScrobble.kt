/*
 * Forwards a pause-time scrobble to the Trakt scrobbler, mapping STOP to onStop and PAUSE to
 * onPause; any other action sends nothing.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.source.trakt.TraktScrobbleAction

suspend fun PlayerViewModel.scrobblePlaybackPaused(
    start: TraktScrobbleAction,
    media: LogicalMediaItem,
    position: Float,
) {
    when (start) {
        TraktScrobbleAction.STOP -> traktScrobbler.onStop(media, position)
        TraktScrobbleAction.PAUSE -> traktScrobbler.onPause(media, position)
        else -> Unit
    }
}
