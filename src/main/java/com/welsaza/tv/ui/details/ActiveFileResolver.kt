/*
 * Wraps resolveActiveFile in a class, passing the files and the user's chosen id through
 * unchanged.
 */
package com.welsaza.tv.ui.details

class ActiveFileResolver {
    fun resolve(files: List<MediaFileInfo>, userActiveFileId: Long?): MediaFileInfo? {
        return resolveActiveFile(files, userActiveFileId)
    }
}
