package com.welsaza.tv.data.db.entities

/**
 * Kind of backend a source instance connects to
 */
enum class SourceType {
    SMB, WEBDAV, DROPBOX, GOOGLE_DRIVE, 
    REALDEBRID, ALLDEBRID, TORBOX, PREMIUMIZE,
    /**
     * OTHER covers any backend kind that has no dedicated entry here.
     */
    LOCAL, OTHER
}
