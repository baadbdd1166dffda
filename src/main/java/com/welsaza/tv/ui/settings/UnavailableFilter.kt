/*
 * Labelled filter options pairing display text with a MediaItemType; ALL alone carries a null
 * type.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.MediaItemType

enum class UnavailableFilter(val label: String, val type: MediaItemType?) {
    ALL   ("All",      null),
    MOVIES("Movies",   MediaItemType.MOVIE),
    EPISODES("Episodes", MediaItemType.EPISODE),
}
