/*
 * Enum naming the kind of a media track: video, audio or subtitle.
 */
package com.welsaza.tv.data.db.entities

enum class TrackKind {
    VIDEO,
    AUDIO,
    SUBTITLE
}
