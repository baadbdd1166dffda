package com.welsaza.tv.source.googledrive

/**
 * The refresh token has been revoked (consent withdrawn at the Google
 * side) or otherwise rejected by `oauth2.googleapis.com`. The user
 * must re-pair the source.
 */
class GoogleDriveReauthRequiredException(cause: Throwable? = null) :
    GoogleDriveAuthException("Google refused the refresh token; re-pair required", cause)
