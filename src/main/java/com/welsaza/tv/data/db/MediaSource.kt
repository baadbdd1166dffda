/*
 * Names the backend a media row came from; MediaSourceConverter stores it by name.
 */
package com.welsaza.tv.data.db

enum class MediaSource {
    DROPBOX,
    REALDEBRID,
    SMB
}
