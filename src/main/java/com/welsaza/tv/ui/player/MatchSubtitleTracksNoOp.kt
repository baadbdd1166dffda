/*
 * A function object that maps any MediaTrackV2 to null, so it matches nothing.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.MediaTrackV2

internal object MatchSubtitleTracksNoOp : (MediaTrackV2) -> Nothing? {
    override fun invoke(it: MediaTrackV2): Nothing? = null
}
