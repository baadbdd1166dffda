/*
 * Drive account identity; name and email may both be missing.
 */
package com.welsaza.tv.network

data class GoogleDriveUser(
    val displayName: String? = null,
    val emailAddress: String? = null
)
