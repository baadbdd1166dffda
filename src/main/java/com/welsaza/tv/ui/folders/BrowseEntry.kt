/*
 * Pairs an item id and name with its section and a nullable driveId.
 */
package com.welsaza.tv.ui.folders

internal data class BrowseEntry(
    val section: GoogleDriveSection,
    val id: String,
    val name: String,
    val driveId: String?
)
