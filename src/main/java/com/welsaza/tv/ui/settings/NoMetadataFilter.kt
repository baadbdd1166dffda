/*
 * Same three labelled choices as HiddenFilter, with ALL the only null type.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.MediaItemType

internal enum class NoMetadataFilter(val label: String, val type: MediaItemType?) {
    ALL("All", null),
    MOVIES("Movies", MediaItemType.MOVIE),
    EPISODES("Episodes", MediaItemType.EPISODE)
}
