/*
 * Selects which scrobble endpoint scrobble() sends its request to.
 */
package com.welsaza.tv.source.trakt

enum class TraktScrobbleAction {
    START,
    PAUSE,
    STOP,
}
