/*
 * Four singleton states in a sealed hierarchy, letting a when over them stay exhaustive.
 */
package com.welsaza.tv.ui.settings

/** Dropbox connection-health display state. */
sealed class DropboxHealthStatus {
    object Checking     : DropboxHealthStatus()
    object NotConnected : DropboxHealthStatus()
    object Connected    : DropboxHealthStatus()
    object Expired      : DropboxHealthStatus()
}
