package com.welsaza.tv.source.googledrive

/**
 * Thrown by [GoogleDriveAuthManager] when an access token can't be
 * obtained or refreshed. [GoogleDriveReauthRequiredException] is the
 * subtype used once Google refuses the refresh token outright.
 */
open class GoogleDriveAuthException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
