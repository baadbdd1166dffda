/*
 * Enum of track origins, from INTERNAL and SIDECAR to OPENSUBTITLES and OTHER.
 */
package com.welsaza.tv.data.db.entities

enum class TrackSource {
    INTERNAL,
    SIDECAR,
    OPENSUBTITLES,
    OTHER
}
