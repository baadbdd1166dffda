/*
 * Fixed set of source kinds, with OTHER as the catch-all for anything not listed.
 */
package com.welsaza.tv.data.db.entities

enum class MediaSource {
    SMB,
    WEBDAV,
    DROPBOX,
    GOOGLE_DRIVE,
    REALDEBRID,
    TORBOX,
    ALLDEBRID,
    PREMIUMIZE,
    LOCAL,
    OTHER
}
