/*
 * Supplies a track's groupIndex as a comparable sort key for ordering tracks.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaTrackV2

object SubtitleGroupIndexSortKey : Function1<MediaTrackV2, Comparable<*>> {
    override fun invoke(it: MediaTrackV2): Comparable<*> {
        return it.groupIndex
    }
}
