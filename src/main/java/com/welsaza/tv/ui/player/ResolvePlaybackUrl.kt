package com.welsaza.tv.ui.player

suspend fun PlayerViewModel.resolvePlaybackUrl(url: String): String {
    // SMB URLs are streamed directly by ExoPlayer
    if (url.startsWith("smb://", ignoreCase = true)) return url
    // Local file URLs are streamed directly by ExoPlayer
    if (url.startsWith("file://", ignoreCase = true)) return url
    // A leading "/" goes to Dropbox. If any repo returns null, the unresolved url is returned
    // unchanged.
    return when {
        url.startsWith("/") -> dropboxRepo.getTemporaryLink(url) ?: url
        url.startsWith("torbox:") -> torboxRepo.getStreamingUrl(url) ?: url
        url.startsWith("alldebrid:") -> alldebridRepo.getStreamingUrl(url) ?: url
        else -> url
    }
}
