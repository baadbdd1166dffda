/*
 * Closed set of item kinds that MediaItem stores in its type column.
 */
package com.welsaza.tv.data.db.entities

enum class MediaItemType {
    SHOW,
    MOVIE,
    EPISODE,
    TRAILER
}
