/*
 * Holds one saved link entry; a missing size becomes 0, other missing fields null.
 */
package com.welsaza.tv.network

data class AlldebridSavedLink(
    val link: String? = null,
    val filename: String? = null,
    val size: Long = 0,
    val date: Long? = null,
    val host: String? = null
)
