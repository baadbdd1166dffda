/*
 * Returns false for internal tracks and true otherwise, so an ascending sort puts internal tracks
 * first.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackSource

object SubtitleSourceSortKey : Function1<MediaTrackV2, Comparable<*>> {
    override fun invoke(it: MediaTrackV2): Comparable<*> {
        return it.source != TrackSource.INTERNAL
    }
}
