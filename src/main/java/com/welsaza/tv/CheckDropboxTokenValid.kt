package com.welsaza.tv

import com.welsaza.tv.source.dropbox.DropboxAuthException

// Check if the saved Dropbox token is still valid
internal suspend fun MainViewModel.checkDropboxTokenValid(): Boolean = try {
    // The returned client is discarded; only DropboxAuthException maps to false, others propagate.
    authManager.getClient()
    true
} catch (_: DropboxAuthException) {
    false
}
