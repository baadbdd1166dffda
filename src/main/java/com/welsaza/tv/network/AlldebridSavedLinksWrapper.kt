/*
 * Wraps the saved-link list, which stays null when none is given.
 */
package com.welsaza.tv.network

data class AlldebridSavedLinksWrapper(
    val links: List<AlldebridSavedLink>? = null
)
