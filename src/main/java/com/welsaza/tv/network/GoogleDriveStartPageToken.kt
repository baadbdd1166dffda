/*
 * The token that changesList reads from to list changes made after it was issued.
 */
package com.welsaza.tv.network

data class GoogleDriveStartPageToken(
    val startPageToken: String
)
